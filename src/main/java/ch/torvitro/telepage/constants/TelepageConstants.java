/*
 * Shared keys and limits: the persistence keys that TelepageContext registers, failure codes, the
 * session timeout default and bounds, run mode, gateway address and timeouts, and a character
 * limit.
 */
package ch.torvitro.telepage.constants;

public class TelepageConstants {
	
	public static final String MESSAGE_PERSISTANCE = "message_persistance";
	public static final String SETTINGS_PERSISTANCE = "settings_persistance";

	public static final int GENERAL_ERROR_CODE_FAILURE = 100;
	public static final int CLIENT_ERROR_CODE_FAILURE = 200;
	
	/**
	 * Used when neither setSessionTimeout nor the preference gives a value; setSessionTimeout
	 * accepts only 1 to 120.
	 */
	public static final int SESSION_TIMEOUT_MINUTES = 10;
	public static final int MAX_SESSION_TIMEOUT_MINUTES = 120;
	public static final int MIN_SESSION_TIMEOUT_MINUTES = 1;
	
	public static final TelepageMode MODE = TelepageMode.PROD;
	
	public static final String GATEWAY_HOST = "gateway.example";
	public static final int GATEWAY_PORT = 1234;
	public static final int SOCKET_TIMEOUT_MILLIS = 20000;
	
	public static final int MAX_CHAR_LENGTH = 160;
}
