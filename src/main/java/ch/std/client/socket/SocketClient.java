/*
 * Wraps one TCP socket for blocking byte-level exchange. The constructor creates an unconnected
 * socket, and connect opens it to host and port and caches its input and output streams. The send
 * methods write and flush raw bytes or UTF-8 text, and receive reads a single byte. A successful
 * connect must come first, because the streams stay null until then. After disconnect the socket
 * field is null, so reconnecting needs a new instance.
 */
package ch.std.client.socket;

import ch.std.client.ClientException;
import ch.std.client.IClient;
import ch.std.logger.Logger;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * This ist a client for TCP sockets.
 */
public class SocketClient implements IClient {

        private InputStream is;
        private OutputStream os;

        private String host;
        private int port;
        private Socket socket;
        /**
         * Used only as the connect timeout in milliseconds, where 0 means wait without limit. The
         * setter changes only this field and never the socket's read timeout, so receive can block
         * without limit.
         */
        private int socketTimeout;

        public SocketClient(final String host, final int port) {
                super();
                this.host = host;
                this.port = port;
                // init
                socket = new Socket();
                try {
                        // Copies the new socket's read timeout, normally 0, as the default connect
                        // timeout; if reading it fails, the field keeps its default of 0.
                        socketTimeout = socket.getSoTimeout();
                } catch (SocketException e) {
                        Logger.logException(e);
                }
        }

        public void connect() throws ClientException {
                // An already connected socket makes connect a no-op, so repeated calls keep the
                // same streams.
                if (socket != null && socket.isConnected()) {
                        return;
                }
                try {
                        socket.connect(new InetSocketAddress(host, port), socketTimeout);
                        is = socket.getInputStream();
                        os = socket.getOutputStream();
                } catch (Exception e) {
                        Logger.logException("SocketClient.connect exception", e);
                        // Any failure, such as an unknown host or a timeout, is logged and
                        // rethrown as a ClientException naming host and port.
                        throw new ClientException("SocketClient.connect did fail for host " + host + " and port = " + port, e);
                }
        }

        public void disconnect() throws ClientException {
                if (socket == null) {
                        return;
                }
                try {
                        socket.close();
                } catch (Exception e) {
                        throw new ClientException("SocketClient.disconnect did fail for host " + host + " and port = " + port, e);
                }
                // Cleared only after close succeeds, so after a failed close the field is still
                // set and disconnect can be called again.
                socket = null;
        }

        /**
         * Sends the bytes to the socket via output stream and flushes it.
         *
         * @param data
         *                data to send
         * @throws IOException
         */
        public void send(final byte[] data) throws IOException {
                try {
                        // Flushing right away pushes each call's bytes to the socket instead of
                        // leaving them buffered.
                        os.write(data);
                        os.flush();
                } catch (IOException e) {
                        Logger.logException(e);
                        throw e;
                }
        }

        /**
         * Sends data to the socket via output stream. The text is transformed to
         * bytes by using UTF-8 character encoding.
         * 
         * @param text
         *                data to send as string
         * @throws IOException
         */
        public void send(final String text) throws IOException {
                try {
                        // Each character becomes one to four bytes, e.g. "é" is sent as two bytes.
                        send(text.getBytes("UTF-8"));
                } catch (IOException e) {
                        Logger.logException(e);
                        throw e;
                }
        }

        /**
         * Blocks until one byte arrives. The end of the stream throws an EOFException, so it is not
         * taken for a received 0xFF.
         */
        public byte receive() throws IOException {
                int b = -1;
                try {
                        b = is.read();

                } catch (IOException e) {
                        Logger.logException(e);
                        throw e;
                }
                if (b < 0) {
                        throw new EOFException("SocketClient.receive, connection closed by host " + host + " and port = " + port);
                }
                // The cast keeps the low eight bits, so a read value of 255 comes back as byte -1;
                // callers mask with 0xFF to get 0 to 255 again.
                return (byte) b;
        }

        public String getHost() {
                return host;
        }

        public void setHost(final String host) {
                this.host = host;
        }

        public int getPort() {
                return port;
        }

        public void setPort(final int port) {
                this.port = port;
        }

        public int getSocketTimeout() {
                return socketTimeout;
        }

        public void setSocketTimeout(final int socketTimeout) {
                this.socketTimeout = socketTimeout;
        }
}
