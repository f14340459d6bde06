/*
 * Keeps one UCP connection per host and port and hands out transaction numbers. open creates the
 * inner UCPSessionClient on first use, and on its first connect that client creates a UCPClient
 * from the host, port and socket timeout; later opens reuse it. sendAndReceive stamps the request
 * with this session before passing it to the client, so open must be called before it.
 */
package ch.std.session.ucp;

import ch.std.beans.MapBean;
import ch.std.client.ucp.UCPClient;
import ch.std.message.ucp.UCPMessage;

public class UCPSession {
    private int trNr = 0;
    private String host;
    private int port;
    private int socketTimeout;
    private UCPSessionClient sessionClient;
    private MapBean sessionMapBean;

    class UCPSessionClient {
        private UCPClient client = null;


        public UCPSessionClient() {
        }

        public UCPSession getSession() {
            return UCPSession.this;
        }

        public UCPMessage sendAndReceive(UCPMessage request) throws Exception {
            request.setSession(UCPSession.this);
            return client.sendAndReceive(request);
        }

        public void connect() throws Exception {
            if (client == null) {
                // The timeout is copied only here, so calling setSocketTimeout after the first
                // open does not reach the existing client.
                client = new UCPClient(host, port);
                client.setSocketTimeout(socketTimeout);
            }
            client.connect();
        }

        public void disconnect() throws Exception {
            if (client == null) {
                return;
            }
            client.disconnect();
        }

    }

    public UCPSession(String host, int port) {
        this.host = host;
        this.port = port;
        // This -1 default is passed to the client unchanged unless setSocketTimeout is called
        // before open.
        this.socketTimeout = -1;
        this.trNr = 0;
        this.sessionClient = null;
        this.sessionMapBean = new MapBean();
    }

    public void open() throws Exception {
        if (sessionClient == null) {
            sessionClient = new UCPSessionClient();
        }
        sessionClient.connect();
    }

    public void close() throws Exception {
        if (sessionClient == null) {
            return;
        }
        sessionClient.disconnect();
        // Resetting the counter makes the first nextTRNr call after reopening return "01".
        trNr = 0;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    public void setSocketTimeout(int socketTimeout) {
        this.socketTimeout = socketTimeout;
    }

    public UCPMessage sendAndReceive(UCPMessage request) throws Exception {
        return sessionClient.sendAndReceive(request);
    }

    public String nextTRNr() {
        // The lock keeps concurrent callers from getting the same number; %02d pads 7 to "07",
        // while 100 gives "100".
        synchronized (this) {
            return String.format("%02d", ++trNr);
        }
    }

}
