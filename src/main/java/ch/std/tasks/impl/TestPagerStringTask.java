package ch.std.tasks.impl;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCP;
import ch.std.message.ucp.UCPMessage;
import ch.std.message.ucp.UCPPagerMessage;
import ch.std.session.ucp.UCPSession;
import ch.std.tasks.Task;
import ch.std.tasks.TaskException;

import java.io.StringWriter;

/** builds a pager send request for the UCP (Universal Computer Protocol to
 *  remote entities like devices) by using the command line argument :
 *  -num : destination pager number
 *  -msg : message to be sent to the device
 */
public class TestPagerStringTask extends Task
{
	@Override
	public void run() throws TaskException
	{
		try
		{
			String sNumber = AppContext.getConfig().getArg( "-num" );
			String sMessage = AppContext.getConfig().getArg( "-msg" );
			UCPMessage message = new UCPPagerMessage();

 			MapBean dataBean = new MapBean();
			dataBean.setAttribute("number", sNumber );
			dataBean.setAttribute("message", sMessage );
			dataBean.setAttribute("styp", UCP.STYP_ALPFANUMERIC.getValue() );

			message.setData(dataBean);

			// An empty host and port 0 are enough here because this session is never opened; it
			// only serves to render the request.
			UCPSession session = new UCPSession("", 0);
			// nextTRNr runs before the session is attached and rendered, which the authentication
			// string task does not do.
			session.nextTRNr();

			message.setSession(session);
			StringWriter sw = new StringWriter();
			message.render(sw);

			session.close();

			// The text is already in sw, so logging after close is fine.
			Logger.logTrace("TestPagerStringTask.run, request string = "+sw.toString());
		}
		catch( Exception ex )
		{
			Logger.logException(ex);
			Logger.logError("TestPagerStringTask.run did fail with exception");
		}
	}
}
