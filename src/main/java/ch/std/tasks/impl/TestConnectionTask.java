package ch.std.tasks.impl;

import ch.std.app.AppContext;
import ch.std.client.IClient;
import ch.std.client.socket.SocketClient;
import ch.std.logger.Logger;
import ch.std.tasks.Task;
import ch.std.tasks.TaskException;

/** tries to connect to over TCP/IP-Socket  a remote entity :
 *  -h : host
 *  -p : port
 */
public class TestConnectionTask extends Task
{
	@Override
	public void run() throws TaskException
	{
		try
		{
			String sHost = AppContext.getConfig().getArg( "-h" );
			int nPort = AppContext.getConfig().getIntArg( "-p" );

			IClient client = new SocketClient(sHost, nPort );
			
			Logger.logTrace("TestConnectionTask.run, before connect to host = "+sHost+" and port = "+nPort);
			// Only connects and disconnects without sending data, so success just shows that the
			// host and port accept a connection.
			client.connect();
			Logger.logTrace("TestConnectionTask.run, connect fine done to host = "+sHost+" and port = "+nPort);
			client.disconnect();
			Logger.logTrace("TestConnectionTask.run, disconnect fine done to host = "+sHost+" and port = "+nPort);
		}
		catch( Exception ex )
		{
			// Every exception is logged and then handed on as the TaskException of this run.
			Logger.logException(ex);
			Logger.logError("TestConnectionTask.run did fail with exception");
			throw new TaskException("TestConnectionTask.run did fail", ex);
		}
	}
}
