package ch.std.tasks.impl;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPAuthMessage;
import ch.std.message.ucp.UCPMessage;
import ch.std.session.ucp.UCPSession;
import ch.std.tasks.Task;
import ch.std.tasks.TaskException;

/** sends a authentication request to the UCP (Universal Computer Protocol to
 *  remote entities like devices) by using the comand line argument :
 *  -h : host
 *  -p : port
 *  -usr : natural userId
 *  -pwd : authentication password for the user
 */
public class TestAuthenticationTask extends Task
{
	@Override
	public void run() throws TaskException
	{
		try
		{
			String sHost = AppContext.getConfig().getArg( "-h" );
			int nPort = AppContext.getConfig().getIntArg( "-p" );
			String sUser = AppContext.getConfig().getArg( "-usr" );
			String sPwd = AppContext.getConfig().getArg( "-pwd" );

			UCPMessage authMessage = new UCPAuthMessage();

 			MapBean dataBean = new MapBean();
			dataBean.setAttribute("userName", sUser );
			dataBean.setAttribute("password", sPwd );

			authMessage.setData(dataBean);

			UCPSession session = new UCPSession(sHost, nPort);
			// The session is opened before sendAndReceive; close is only reached on the success
			// path.
			session.open();

			UCPMessage replyMessage = session.sendAndReceive(authMessage);
			// ACK and NOK are tested separately, so a reply that is neither produces no log line.
			if( replyMessage.isReplyAck() ) Logger.logInfo("TestAuthenticationTask.run, reply ACK received");
			if( replyMessage.isReplyNOK() ) Logger.logInfo("TestAuthenticationTask.run, reply NOK received");

			session.close();
		}
		catch( Exception ex )
		{
			// Every exception is logged and then handed on as the TaskException of this run.
			Logger.logException(ex);
			Logger.logError("TestAuthenticationTask.run did fail with exception");
			throw new TaskException("TestAuthenticationTask.run did fail", ex);
		}
	}
}
