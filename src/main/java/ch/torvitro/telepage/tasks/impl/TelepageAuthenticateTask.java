/*
 * Sends one UCP authentication request with the user name and password passed to the task, and
 * records whether the gateway accepted it. On an ack the current settings are set to
 * AUTHENTICATED. On a NOK reply or an exception, errorCode and errorText go into the result. The
 * session is opened before the request and closed in the finally block. The delegate's
 * processFinish is then called once, after the close.
 */
package ch.torvitro.telepage.tasks.impl;

import ch.std.beans.MapBean;
import ch.std.client.ClientException;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPAuthMessage;
import ch.std.message.ucp.UCPMessage;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.session.TelepageUCPSession;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;
import ch.torvitro.telepage.tasks.TelepageAsyncTask;

public class TelepageAuthenticateTask extends TelepageAsyncTask {

    /**
     * Creates a new authenticate task.
     */
    public TelepageAuthenticateTask(TelepageApplication application, TelepageAsyncResponse delegate) {
        super(application, delegate);
    }

    @Override
    public void run() {

        // Host and port are used here only in the log line and in the connection error text.
        TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
        String host = telepageSettings.getHost();
        int port = telepageSettings.getIntPort();

        // The credentials come from task parameters set by the caller, not from the stored
        // settings that the send task reads.
        String usr = (String) getParameter("userName");
        String pw = (String) getParameter("password");

        Logger.logInfo("authenticate usr=" + usr + ",host=" + host + ",port=" + port);
        TelepageUCPSession ucpSession = telepageApplication.getTelepageUCPSession();

        try {
            ucpSession.open();
            UCPMessage authenticateMsg = new UCPAuthMessage();
            MapBean data = new MapBean();
            data.setAttribute("userName", usr);
            data.setAttribute("password", pw);
            authenticateMsg.setData(data);
            UCPMessage reply = ucpSession.sendAndReceive(authenticateMsg);
            // The status is reset before the reply is checked, so a reply that is neither ack nor
            // NOK leaves it NOTAUTHENTICATED with no error recorded. If sendAndReceive throws,
            // this line is skipped and the earlier status stays.
            telepageApplication.getCurrentContext().getTelepageSettings().setAuthStatus(TelepageSettings.AuthStatus.NOTAUTHENTICATED);
            if (reply.isReplyAck()) {
                telepageApplication.getCurrentContext().getTelepageSettings().setAuthStatus(TelepageSettings.AuthStatus.AUTHENTICATED);
            }
            if (reply.isReplyNOK()) {
                setResult("errorCode", reply.getErrorCode());
                setResult("errorText", reply.getErrorText());
            }
        } catch (Exception e) {
            Logger.logException("authenticate exception", e);
            // The general code is written first and then overwritten when the exception is a
            // ClientException, so a connection failure reports the client code.
            setResult("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
            if (e instanceof ClientException) {
                setResult("errorCode", TelepageConstants.CLIENT_ERROR_CODE_FAILURE);
                setResult("errorText", "No Connection for host " + host + " and port " + port);
            } else {
                setResult("errorText", e.getMessage());
            }
        } finally {
            // Close has its own try, so a failing close is only logged and the delegate is still
            // told the outcome.
            try {
                ucpSession.close();
            } catch (Exception e) {
                Logger.logException("login exception", e);
            }
            telepageAsyncResponse.processFinish(resultMapBean);
        }
    }

}
