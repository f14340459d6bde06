package ch.std.tasks.impl;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.message.ucp.UCPAuthMessage;
import ch.std.message.ucp.UCPMessage;
import ch.std.session.ucp.UCPSession;
import ch.std.tasks.Task;
import ch.std.tasks.TaskException;

import java.io.StringWriter;

/** builds a authentication request for the UCP (Universal Computer Protocol to
 *  remote entities like devices) by using the comand line argument :
 *  -usr : natural userId
 *  -pwd : authentication password for the user
 */
public class TestAuthenticationStringTask extends Task
{
	@Override
	public void run() throws TaskException
	{
		try
		{
			String sUser = AppContext.getConfig().getArg( "-usr" );
			String sPwd = AppContext.getConfig().getArg( "-pwd" );

			UCPMessage authMessage = new UCPAuthMessage();

 			MapBean dataBean = new MapBean();
			dataBean.setAttribute("userName", sUser );
			dataBean.setAttribute("password", sPwd );

			authMessage.setData(dataBean);

			// An empty host and port 0 are enough here because this session is never opened; it is
			// only attached to the message so the request can be rendered.
			UCPSession session = new UCPSession("", 0);
			authMessage.setSession(session);

			StringWriter sw = new StringWriter();
			// Rendering into a StringWriter lets the request text be logged without anything being
			// sent.
			authMessage.render(sw);
			Logger.logTrace("TestAuthenticationStringTask.run, request string = "+sw.toString());

			session.close();
		}
		catch( Exception ex )
		{
			// Every exception is logged and swallowed, so this run does not throw TaskException.
			Logger.logException(ex);
			Logger.logError("TestAuthenticationStringTask.run did fail with exception");
		}
	}
}
