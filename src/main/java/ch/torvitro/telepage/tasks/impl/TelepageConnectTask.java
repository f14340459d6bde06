/*
 * Checks whether the configured gateway host and port accept a socket connection, then reports to
 * the delegate. A fresh SocketClient with the shared socket timeout is connected and disconnected
 * again in the finally block. Nothing is sent over the socket. On failure, errorCode and errorText
 * are added to the result bean before the delegate is called.
 */
package ch.torvitro.telepage.tasks.impl;

import ch.std.client.ClientException;
import ch.std.client.socket.SocketClient;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;
import ch.torvitro.telepage.tasks.TelepageAsyncTask;

public class TelepageConnectTask extends TelepageAsyncTask {

    /**
     * Creates a new connect task.
     */
    public TelepageConnectTask(TelepageApplication application, TelepageAsyncResponse delegate) {
        super(application, delegate);
    }

    /**
     * Tries to connect to the configured gateway.
     * Upon completion, {@link TelepageAsyncResponse#processFinish} is
     * called.
     */
    @Override
    public void run() {
        TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
        String host = telepageSettings.getHost();
        int port = telepageSettings.getIntPort();

        SocketClient socketClient = null;
        try {
            try {
                // socketClient stays null until it is constructed, so the finally block only
                // disconnects a client that exists.
                socketClient = new SocketClient(host, port);
                socketClient.setSocketTimeout(TelepageConstants.SOCKET_TIMEOUT_MILLIS);
                socketClient.connect();
                // On success the delegate is called before the disconnect in the finally block
                // runs.
                telepageAsyncResponse.processFinish(resultMapBean);
            } catch (Exception e) {
                // Every failure, ClientException included, gets the general error code. Only the
                // text tells a connection failure apart.
                resultMapBean.setAttribute("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
                if (e instanceof ClientException) {
                    resultMapBean.setAttribute("errorText", "No Connection for host " + host + " and port " + port);
                } else {
                    resultMapBean.setAttribute("errorText", e.getMessage());
                }
                telepageAsyncResponse.processFinish(resultMapBean);
            }
        } finally {
            if (socketClient != null) {
                try {
                    // Disconnect errors are swallowed, because the delegate has already been given
                    // the outcome.
                    socketClient.disconnect();
                } catch (Exception e) {
                }
            }
        }
    }

}
