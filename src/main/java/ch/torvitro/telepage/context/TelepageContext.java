/*
 * Process-wide singleton, kept in AppContext.context, that owns the persistence stores, message
 * history, settings and validator factory. getCurrentContext returns the stored instance and
 * builds one only when none exists, so the application passed in matters only on that first build.
 * The persistence objects sit in a MapBean keyed by the TelepageConstants names and are fetched
 * with getPersistence.
 */
package ch.torvitro.telepage.context;

import ch.std.app.AppContext;
import ch.std.beans.MapBean;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.persistence.IPersistence;
import ch.torvitro.telepage.persistence.preferences.SharedPreference;
import ch.torvitro.telepage.validator.impl.TelepageValidatorFactory;

public class TelepageContext extends AppContext {
	
	private TelepageMessageHistory telepageMessageHistory;
	private MapBean persistenceMapBean = new MapBean();
	private TelepageSettings telepageSettings;
	private TelepageValidatorFactory telepageValidatorFactory; 
	
	private TelepageContext(TelepageApplication telepageApplication) {
		// The stores are registered before history and settings are built, because the
		// TelepageMessageHistory constructor fetches its store through getPersistence on this
		// object. Each key gets its own SharedPreference over the same application.
		persistenceMapBean.setAttribute(TelepageConstants.SETTINGS_PERSISTANCE, new SharedPreference(telepageApplication));
		persistenceMapBean.setAttribute(TelepageConstants.MESSAGE_PERSISTANCE, new SharedPreference(telepageApplication));
		telepageMessageHistory = new TelepageMessageHistory(this);
		telepageSettings = new TelepageSettings(this);
		telepageValidatorFactory = new TelepageValidatorFactory();
	}
	
	public IPersistence getPersistence(String key) {
		// Only the two keys registered in the constructor are stored here.
		return (IPersistence) persistenceMapBean.getAttribute(key);
	}
	
	public static TelepageContext getCurrentContext() {
		// TelepageApplication's constructor creates the context with itself, so later calls here
		// find that instance.
		return getCurrentContext(null);
	}
	
	public static TelepageContext getCurrentContext(TelepageApplication telepageApplication) {
		if (AppContext.context != null) {
			return (TelepageContext)AppContext.context;
		}
		else {
			AppContext.context = new TelepageContext(telepageApplication);
			return (TelepageContext)AppContext.context;
		}
	}

	public TelepageMessageHistory getMessageHistory() {
		return telepageMessageHistory;
	}

	public TelepageSettings getTelepageSettings() {
		return telepageSettings;
	}

	public TelepageValidatorFactory getTelepageValidatorFactory() {
		return telepageValidatorFactory;
	}
}
