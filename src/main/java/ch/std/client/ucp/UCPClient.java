package ch.std.client.ucp;

import ch.std.client.socket.SocketClient;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPMessage;
import ch.std.message.ucp.UCPReplyMessage;

import java.io.StringReader;
import java.io.StringWriter;

/**
 * This is a TCP socket client to use the UCP protocol in its data format
 * and in its semantic messaging format.
 */
public class UCPClient {

        private SocketClient socketClient;

        private String host;
        private int port;
        private int socketTimeout;

        /**
         * A timeout of -1 means the socket client's own default is kept.
         */
        public UCPClient(final String host, final int port) {
                super();
                this.host = host;
                this.port = port;
                socketTimeout = -1;
        }

        /**
         * Only one socket client is kept, so repeated calls reuse the open connection.
         */
        public void connect() throws Exception {
                if (socketClient != null) {
                        return;
                }
                // TODO setup mechanism to avoid a new connection per request
                SocketClient client = new SocketClient(host, port);
                // Only positive values override the SocketClient default of 0.
                if (socketTimeout > 0) {
                        client.setSocketTimeout(socketTimeout);
                }
                // Kept only once connected, so a failed connect is tried afresh next time.
                client.connect();
                socketClient = client;
        }

        /**
         * Dropping the client lets the next connect open a fresh connection. If disconnect throws,
         * the old client is kept.
         */
        public void disconnect() throws Exception {
                // TODO setup mechanism to avoid a new connection per request
                if (socketClient == null) {
                        return;
                }
                socketClient.disconnect();
                socketClient = null;
        }

        /**
         * Needs connect first. Sends one request and reads one reply frame from STX through ETX,
         * with both markers kept in the response.
         */
        public UCPMessage sendAndReceive(final UCPMessage message) throws Exception {
                String response = "";
                try {
                        String request = message.toStringWithException();
                        if (request == null) {
                                Logger.logInfo("UCPClient.sendAndReceive, request is null");
                                throw new UCPClientException("invalid message format");
                        }
                        Logger.logInfo("UCPClient.sendAndReceive, request = " + request);
                        socketClient.send(request);
                        // now wait for response, the UCP is special, reads
                        // from a leading STX until an ending ETX character
                        StringWriter writer = new StringWriter();
                        // TODO replace by real FSM
                        int count = 0;
                        byte b = 0;
                        do {
                                b = socketClient.receive();
                                // 2 = STX
                                if (count == 0 && b != 2) {
                                        // The first received byte must be STX, otherwise the reply
                                        // is rejected before anything is buffered.
                                        throw new UCPClientException("no STX found");
                                }
                                count = count + 1;
                                // Each byte becomes one char (0 to 255) without decoding, so the
                                // reply is read byte by byte, unlike the UTF-8 encoded request.
                                writer.write(b & 0xFF);
                        // 3 = ETX
                        } while (b != 3);
                        writer.flush();
                        response = writer.toString();
                        Logger.logInfo("UCPClient.sendAndReceive, response = " + response);
                        return parseMessage(response);
                } catch (Exception e) {
                        throw e;
                }
        }

        private UCPMessage parseMessage(final String message) throws Exception {
                // Replies are always parsed as UCPReplyMessage, whatever type the request was.
                UCPMessage reply = new UCPReplyMessage();
                reply.parse(new StringReader(message));
                return reply;
        }

        public int getSocketTimeout() {
                return socketTimeout;
        }

        public void setSocketTimeout(final int socketTimeout) {
                this.socketTimeout = socketTimeout;
        }

}
