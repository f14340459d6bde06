/*
 * Authenticates against the gateway and, only if that is acknowledged, sends one pager message to
 * the receiver number stored in the settings. Both requests share one UCP session, which is opened
 * first and closed in the finally block. A NOK reply to either request puts the gateway's
 * errorCode and errorText into the result. An acknowledged send is appended to the message
 * history. The delegate's processFinish is called once, after the close, whatever the outcome.
 */
package ch.torvitro.telepage.tasks.impl;

import ch.std.beans.MapBean;
import ch.std.client.ClientException;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPAuthMessage;
import ch.std.message.ucp.UCPMessage;
import ch.std.message.ucp.UCPPagerMessage;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.context.TelepageSettings;
import ch.torvitro.telepage.session.TelepageUCPSession;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;
import ch.torvitro.telepage.tasks.TelepageAsyncTask;

public class TelepageSendTask extends TelepageAsyncTask {

    /**
     * Creates a new send task.
     */
    public TelepageSendTask(TelepageApplication application, TelepageAsyncResponse delegate) {
        super(application, delegate);
    }


    /**
     * Authenticates and sends the message to the receiver. Upon completion,
     * {@link TelepageAsyncResponse#processFinish} is called.
     */
    @Override
    public void run() {
        TelepageSettings telepageSettings = telepageApplication.getCurrentContext().getTelepageSettings();
        String host = telepageSettings.getHost();
        int port = telepageSettings.getIntPort();
        // The credentials, LEGI and receiver number all come from stored settings. Only the
        // message text and styp are task parameters.
        String usr = telepageSettings.getUsername();
        String pw = telepageSettings.getPassword();
        String legi = telepageSettings.getLEGI();
        String rno = telepageSettings.getReceiverNumber();
        String message = (String) getParameter("message");
        String styp = (String) getParameter("styp");

        Logger.logInfo("send message " + message + " to receiver number " + rno + " and legi = " + legi);

        TelepageUCPSession ucpSession = telepageApplication.getTelepageUCPSession();
        try {
            ucpSession.open();
            UCPMessage authenticateMsg = new UCPAuthMessage();
            MapBean data = new MapBean();
            data.setAttribute("userName", usr);
            data.setAttribute("password", pw);
            authenticateMsg.setData(data);
            UCPMessage reply = ucpSession.sendAndReceive(authenticateMsg);
            // A NOK reply to authentication stops here and the pager message is never sent. A
            // reply that is neither ack nor NOK also sends nothing and records no error.
            if (reply.isReplyNOK()) {
                resultMapBean.setAttribute("errorCode", reply.getErrorCode());
                resultMapBean.setAttribute("errorText", reply.getErrorText());
            } else if (reply.isReplyAck()) {
                UCPMessage pagerMsg = new UCPPagerMessage();
                data = new MapBean();
                data.setAttribute("number", rno);
                data.setAttribute("legi", legi);
                data.setAttribute("styp", styp);
                // Each tab, newline or carriage return becomes one space, so "hi\r\nyou" is sent
                // as "hi  you" with two spaces. A null message throws here and ends up in the
                // catch with the general error code.
                String singleLineMessage = message.replaceAll("[\\t\\n\\r]", " ");
                data.setAttribute("message", singleLineMessage);
                pagerMsg.setData(data);
                Logger.logInfo("TelepageSendTask, before send message = " + singleLineMessage);
                reply = ucpSession.sendAndReceive(pagerMsg);
                // A null reply records neither an error nor a history entry, so the delegate gets
                // a result without error entries.
                if (reply != null) {
                    Logger.logInfo("TelepageSendTask, after send message");
                    if (reply.isReplyNOK()) {
                        resultMapBean.setAttribute("errorCode", reply.getErrorCode());
                        resultMapBean.setAttribute("errorText", reply.getErrorText());
                    } else if (reply.isReplyAck()) {
                        // The history keeps the original text with its line breaks, not the
                        // flattened text that was sent.
                        telepageApplication.getCurrentContext().getMessageHistory().addMessage(message);
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException("send exception", e);
            setResult("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
            // The error code is also stored on the application object, with the same
            // general-then-client override as the result.
            telepageApplication.setAttribute("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
            if (e instanceof ClientException) {
                setResult("errorCode", TelepageConstants.CLIENT_ERROR_CODE_FAILURE);
                telepageApplication.setAttribute("errorCode", TelepageConstants.CLIENT_ERROR_CODE_FAILURE);
            }
            if (e instanceof ClientException) {
                setResult("errorText", "No Connection for host " + host + " and port " + port);
            } else {
                setResult("errorText", e.getMessage());
            }

        } finally {
            try {
                ucpSession.close();
            } catch (Exception e) {
                Logger.logException("send exception", e);
            }
            // The delegate is called after the session close has been attempted, so it runs once
            // per task on every path.
            telepageAsyncResponse.processFinish(resultMapBean);
        }
    }
}
