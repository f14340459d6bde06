package ch.std.tasks.impl;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPAuthMessage;
import ch.std.message.ucp.UCP;
import ch.std.message.ucp.UCPMessage;
import ch.std.message.ucp.UCPPagerMessage;
import ch.std.session.ucp.UCPSession;
import ch.std.tasks.Task;
import ch.std.tasks.TaskException;

/** builds a pager send request for the UCP (Universal Computer Protocol to
 *  remote entities like devices) by using the command line argument :
 *  -h : host
 *  -p : port
 *  -usr : natural userId
 *  -pwd : authentication password for the user
 *  -num : destination pager number
 *  -msg : message to be sent to the device
 */
public class TestPagerTask extends Task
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
			String sNumber = AppContext.getConfig().getArg( "-num" );
			String sMessage = AppContext.getConfig().getArg( "-msg" );

			UCPMessage authMessage = new UCPAuthMessage();

 			MapBean dataBean = new MapBean();
			dataBean.setAttribute("userName", sUser );
			dataBean.setAttribute("password", sPwd );

			authMessage.setData(dataBean);

			UCPSession session = new UCPSession(sHost, nPort);
			session.open();

			// The request is logged before sending, so it appears in the trace even if
			// sendAndReceive fails.
			Logger.logTrace("TestPagerTask.run, auth request string = "+authMessage.toString());
			UCPMessage authReplyMessage = session.sendAndReceive(authMessage);
			if( authReplyMessage != null ) Logger.logTrace("TestPagerTask.run, auth response string = "+authReplyMessage.toString());
			if( authReplyMessage.isReplyAck() ) Logger.logInfo("TestPagerTask.run, authentication reply ACK received");
			// Only an explicit NOK stops the task here; a reply that is neither ACK nor NOK still
			// lets the pager request go out.
			if( authReplyMessage.isReplyNOK() )
			{
				Logger.logInfo("TestPagerTask.run, authentication reply NOK received");
				session.close();
				return;
			}

 			// The pager request goes out on the same open session that carried the authentication.
 			UCPMessage pagerMessage = new UCPPagerMessage();
			// The same dataBean is reused, so the pager message data still holds userName and
			// password alongside number and message.
			dataBean.setAttribute("number", sNumber );
			dataBean.setAttribute("message", sMessage );
			dataBean.setAttribute("styp", UCP.STYP_ALPFANUMERIC.getValue() );

			pagerMessage.setData(dataBean);

			Logger.logTrace("TestPagerTask.run, pager request string = "+pagerMessage.toString());
			UCPMessage replyMessage = session.sendAndReceive(pagerMessage);
			if( replyMessage != null ) Logger.logTrace("TestPagerTask.run, pager response string = "+replyMessage.toString());
			if( replyMessage.isReplyAck() ) Logger.logInfo("TestPagerTask.run, pager reply ACK received");
			if( replyMessage.isReplyNOK() ) Logger.logInfo("TestPagerTask.run, pager reply NOK received");

			session.close();
		}
		catch( Exception ex )
		{
			// Every exception is logged and then handed on as the TaskException of this run.
			Logger.logException(ex);
			Logger.logError("TestPagerTask.run did fail with exception");
			throw new TaskException("TestPagerTask.run did fail", ex);
		}
	}
}
