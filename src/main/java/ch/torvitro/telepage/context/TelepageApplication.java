/*
 * Holds app-wide state: a gateway session built on first use, the shared TelepageContext, and a
 * MapBean of attributes. Those attributes are the last activity time, session timeout, referer,
 * error code and text, and a create-contact flag. authenticate and send stamp the activity time,
 * clear the previous error and start an async task. If starting the task throws, they report
 * failure straight to the caller's TelepageAsyncResponse with errorCode 100. isSessionTimedOut
 * checks the stored activity time against getSessionTimeout and records a timeout as the current
 * error, and logout resets the auth status and drops the session.
 */
package ch.torvitro.telepage.context;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.std.client.ClientException;
import ch.std.logger.Logger;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.R;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.session.TelepageUCPSession;
import ch.torvitro.telepage.tasks.TelepageAsyncResponse;
import ch.torvitro.telepage.tasks.impl.TelepageAuthenticateTask;
import ch.torvitro.telepage.tasks.impl.TelepageSendTask;
import ch.torvitro.telepage.ui.BaseActivity;

public class TelepageApplication extends Application {

	/**
	 * Static so getAndroidContext works without an instance; it stays null until onCreate runs.
	 */
	private static Context androidContext;
	/**
	 * Built on first request from the host and port in the settings, and set back to null by
	 * logout.
	 */
	private TelepageUCPSession telepageUCPSession = null;
	private MapBean mapBean = new MapBean();
	private BaseActivity baseActivity = null;

	public TelepageApplication() {
		super();
		// Creating the shared TelepageContext here binds its preferences to this application; a
		// context left by an earlier application is dropped first.
		setLastActivity();
		AppContext.setContext(null);
		TelepageContext.getCurrentContext(this);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		androidContext = this;
	}
	
	public static Context getAndroidContext() {
		return androidContext;
	}

	public TelepageContext getCurrentContext() {
		return TelepageContext.getCurrentContext(this);
	}

	public TelepageUCPSession getTelepageUCPSession() {
		// Host and port are read only here, so settings changed later take effect only after
		// logout clears the session.
		if (telepageUCPSession == null) {
			TelepageSettings telepageSettings = getCurrentContext().getTelepageSettings();
			String host = telepageSettings.getHost();
			int port = telepageSettings.getIntPort();
			
			telepageUCPSession = new TelepageUCPSession(host, port);
			telepageUCPSession.setTelepageApplication(this);
		}
		return telepageUCPSession;
	}
	
	public BaseActivity getCurrentActivity() {
		return baseActivity;
	} 

	public void setBaseActivity(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
	}

	public void setAttribute(String key, Object value) {
		mapBean.setAttribute(key, value);
	}
	
	public Object getAttribute(String key) {
		return mapBean.getAttribute(key);
	}
	
	public boolean isAuthenticated() {
		// Authentication state lives in the settings, not in this class.
		return getCurrentContext().getTelepageSettings().getAuthStatus() == TelepageSettings.AuthStatus.AUTHENTICATED;
	}

	public void authenticate(String username, String password, TelepageAsyncResponse telepageAsyncResponse) {

		setLastActivity();
		
		clearError();	
		
		TelepageAuthenticateTask telepageAuthenticateTask = new TelepageAuthenticateTask(this, telepageAsyncResponse);
		telepageAuthenticateTask.setParameter("userName", username);
		telepageAuthenticateTask.setParameter("password", password);
		try {
			telepageAuthenticateTask.execute();
		}
		catch (Exception e) {
			Logger.logException("authenticate exception", e);
			
			// A fresh bean carries the failure to the callback. errorCode is also put on the
			// application's bean so hasErrorCode and getErrorCode see it, while the error text
			// goes only to the callback.
			MapBean mapBean = new MapBean();
			mapBean.setAttribute("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
			this.mapBean.setAttribute("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
			if (e instanceof ClientException) {
				mapBean.setAttribute("errorText", "No Connection for host " + telepageUCPSession.getHost() + " and port " + telepageUCPSession.getPort());
			}
			else {
				mapBean.setAttribute("errorText", e.getMessage());
			}
			
			telepageAsyncResponse.processFinish(mapBean);
		}
	}

	public void logout() {
		// Returning early leaves the current error state untouched.
		if (!isAuthenticated()) {
			Logger.logInfo("logout, not authenticated on");
			return;
		}
		
		clearError();

		TelepageSettings telepageSettings = getCurrentContext().getTelepageSettings();
		// The status is reset before closing the session, so isAuthenticated is false even if
		// close throws.
		telepageSettings.setAuthStatus(TelepageSettings.AuthStatus.NOTAUTHENTICATED);
		if (telepageUCPSession != null) {
			try {
				telepageUCPSession.close();
			}
			catch (Exception e) {
				Logger.logException("logout exception", e);
			}
		}
		telepageUCPSession = null;
		Logger.logInfo("logout done, usr=" + telepageSettings.getUsername());
	}

	public void send(String receiverNumber, String legi, String message, TelepageAsyncResponse telepageAsyncResponse) {
		
		// This check runs before setLastActivity, so a rejected send does not extend the session.
		// The error goes only to the callback.
		if (!isAuthenticated()) {
			Logger.logInfo("send, you are not authenticated");
			MapBean mapBean = new MapBean();
			mapBean.setAttribute("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
			mapBean.setAttribute("errorText", getAndroidContext().getString(R.string.not_authenticated));
			telepageAsyncResponse.processFinish(mapBean);
			return;
		}
		
		setLastActivity();

		clearError();

		TelepageSendTask telepageSendTask = new TelepageSendTask(this, telepageAsyncResponse);
		telepageSendTask.setParameter("receiverNumber", receiverNumber);
		telepageSendTask.setParameter("legi", legi);
		telepageSendTask.setParameter("message", message);
		// styp is "3" when the settings report alphanumeric and "2" otherwise;
		// TelepageMessageHistory.addMessage applies the same rule.
		if (getCurrentContext().getTelepageSettings().isAlphanumeric()) {
			telepageSendTask.setParameter("styp", "3");
		}
		else {
			telepageSendTask.setParameter("styp", "2");
		}
		try {
			telepageSendTask.execute();
		}
		catch (Exception e) {
			Logger.logException("send exception", e);
			MapBean mapBean = new MapBean();
			mapBean.setAttribute("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
			mapBean.setAttribute("errorText", e.getMessage());
			telepageAsyncResponse.processFinish(mapBean);
		}
	}
	
	public void setLastActivity() {
		// Milliseconds since the epoch, read by getLastActivity and isSessionTimedOut.
		mapBean.setAttributeLong("lastActivityTimeStamp", System.currentTimeMillis());
	}

	public long getLastActivity() {
		// Gives 0 when no activity has been recorded yet.
		return mapBean.getAttributeLong("lastActivityTimeStamp", 0L);
	}

	public Class<?> getReferer()
	{
		return (Class<?>) mapBean.getAttribute("Referer");
	}
	
	public void setReferer(Class<?> referer) {
		mapBean.setAttribute("Referer", referer);
	}
	
	public boolean isSessionTimedOut() {
		
		boolean isSessionTimedOut = false;
		
		long lastActivityTimeStamp = mapBean.getAttributeLong("lastActivityTimeStamp", 0L);
		// Having no stored time counts as fresh: the current time is recorded and false returned,
		// so the first check never times out.
		if (lastActivityTimeStamp <= 0L) {
			setLastActivity();
			return false;
		}

		int sessionTimeoutMinutes = getSessionTimeout();

		long currentTimestamp = System.currentTimeMillis();
		// Example: 10 minutes gives 600,000 ms; counted in long, so a large preference value
		// cannot overflow.
		lastActivityTimeStamp += sessionTimeoutMinutes * 60 * 1000L;

		// The timestamp is not reset and the error stays until clearError, so repeated calls keep
		// returning true.
		if (currentTimestamp > lastActivityTimeStamp) {
			Logger.logInfo("TelepageApplication.isSessionTimedOut, session timed out, sessionTimeoutMinutes = " + sessionTimeoutMinutes);
			mapBean.setAttribute("errorCode", TelepageConstants.GENERAL_ERROR_CODE_FAILURE);
			mapBean.setAttribute("errorText", "Session timed out");
			isSessionTimedOut = true;
		}
		
		return isSessionTimedOut;
	}
	
	public int getSessionTimeout() {
		int ret;
		
		// A value stored by setSessionTimeout takes precedence over the preference. Example: with
		// none stored, a preference of "30" gives 30, and "abc" fails to parse and gives 10. Only
		// setSessionTimeout applies the 1 to 120 range; a preference value is used as parsed.
		if (mapBean.hasAttribute("sessionTimeout")) {
			ret = mapBean.getAttributeInt("sessionTimeout", TelepageConstants.SESSION_TIMEOUT_MINUTES);
		}
		else {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (prefs != null) {
				String sessionTimeoutString = prefs.getString("sessionTimeout", "");
				if (StringUtil.isNotEmpty(sessionTimeoutString)) {
					try {
						ret = Integer.parseInt(sessionTimeoutString);
					}
					catch (Exception e) {
						Logger.logException(e);
						ret = TelepageConstants.SESSION_TIMEOUT_MINUTES;
					}
				}
				else {
					ret = TelepageConstants.SESSION_TIMEOUT_MINUTES;
				}
			}
			else {
				ret = TelepageConstants.SESSION_TIMEOUT_MINUTES;
			}
		}
		
		return ret;
	}
	
	public void setSessionTimeout(int sessionTimeoutMinutes) {

		// An out-of-range value is logged and ignored, keeping any earlier value; 0 and 121 are
		// rejected, while 1 and 120 are accepted.
		if ((sessionTimeoutMinutes < TelepageConstants.MIN_SESSION_TIMEOUT_MINUTES) || (sessionTimeoutMinutes > TelepageConstants.MAX_SESSION_TIMEOUT_MINUTES)) {
			Logger.logError("TelepageApplication.setSessionTimeout, out of range, value = " + sessionTimeoutMinutes + ", min = " + TelepageConstants.MIN_SESSION_TIMEOUT_MINUTES + ", max " + TelepageConstants.MAX_SESSION_TIMEOUT_MINUTES);
		}
		else {
			mapBean.setAttributeInt("sessionTimeout", sessionTimeoutMinutes);
		}
	}
	
	public boolean hasErrorCode() {
		return mapBean.hasAttribute("errorCode");
	}
	
	public int getErrorCode() {
		int ret;
		try {
			// Gives 0 when no errorCode is stored, and -1 when the stored value cannot be read as
			// an int.
			ret = mapBean.getAttributeInt("errorCode", 0);
		}
		catch (Exception e) {
			ret = -1;
		}
		return ret;
	}
	
	public String getErrorText() {
		String ret;
		try {
			// Gives an empty string when no text is stored, and "Internal Failure" if reading
			// throws.
			ret = mapBean.getAttributeAsString("errorText", "");
		}
		catch (Exception e) {
			ret = "Internal Failure";
		}
		return ret;
	}
	
	public void clearError() {
		// Removing both keys makes hasErrorCode false again.
		mapBean.removeAttribute("errorCode");
		mapBean.removeAttribute("errorText");
	}
	
	public void setCreateContact(boolean b) {
		mapBean.setAttributeBoolean("createContact", b);
	}

	public boolean isCreateContact() {
		return mapBean.getAttributeBoolean("createContact", false);
	}
}
