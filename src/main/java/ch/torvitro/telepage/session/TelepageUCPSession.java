/*
 * Talks UCP to the gateway through an inner UCPSession built with the same host and port plus a
 * socket timeout. open, sendAndReceive, close, getHost and getPort all forward to that inner
 * session instead of using the superclass's own state. An optional TelepageApplication reference
 * is held for callers.
 */
package ch.torvitro.telepage.session;

import ch.std.message.ucp.UCPMessage;
import ch.std.session.ucp.UCPSession;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.context.TelepageApplication;

public class TelepageUCPSession extends UCPSession{

	//******************************************************************************************************************
	//Telepage Application

	private TelepageApplication telepageApplication = null;

	//******************************************************************************************************************
	//UCP Session

	private UCPSession ucpSession;

	//******************************************************************************************************************
	//Constructors

	public TelepageUCPSession(String host, int port){
		// super must run first; the superclass gets the same host and port, but the overridden
		// methods below use ucpSession.
		super(host, port);
		ucpSession = new UCPSession(host, port);
		// The socket timeout is set on the inner session, which carries all traffic.
		ucpSession.setSocketTimeout(TelepageConstants.SOCKET_TIMEOUT_MILLIS);
	}

	//******************************************************************************************************************
	//Getter and Setter

	public TelepageApplication getTelepageApplication(){
		return telepageApplication;
	}

	/**
	 * Only stored here; nothing in this class reads it.
	 */
	public void setTelepageApplication(TelepageApplication telepageApplication){
		this.telepageApplication = telepageApplication;
	}

	//******************************************************************************************************************
	//Methods

	@Override
	public void open() throws Exception{
		ucpSession.open();
	}

	@Override
	public UCPMessage sendAndReceive(UCPMessage ucpMessage) throws Exception{
		return ucpSession.sendAndReceive(ucpMessage);
	}

	@Override
	public String getHost(){
		return ucpSession.getHost();
	}

	@Override
	public int getPort(){
		return ucpSession.getPort();
	}

	@Override
	public void close() throws Exception{
		// Only the inner session is closed; super.close is not called.
		if(ucpSession != null){
			ucpSession.close();
		}
	}

}
