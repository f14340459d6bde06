/*
 * Keeps the app's gateway, login and message-mode settings in one IPersistence store fetched from
 * the context under the settings name, and exposes them as typed getters and setters. Each getter
 * reads the raw stored object by its SettingsKey string and falls back to a default when the value
 * is absent or empty. The host and port getters also write that default back to the store.
 * getSettingsValue routes a key to its typed getter, and the two enums map their constants to the
 * strings actually stored.
 */
package ch.torvitro.telepage.context;

import ch.std.beans.MapBean;
import ch.std.logger.Logger;
import ch.std.util.StringUtil;
import ch.torvitro.telepage.constants.TelepageConstants;
import ch.torvitro.telepage.persistence.IPersistence;

public class TelepageSettings{

	//******************************************************************************************************************
	//Persistence

	private IPersistence persistence;

	//******************************************************************************************************************
	//Constructors

	protected TelepageSettings(TelepageContext telepageContext){
		// Fetched once here; every accessor below reads and writes through this same store.
		persistence = telepageContext.getPersistence(TelepageConstants.SETTINGS_PERSISTANCE);
	}

	//******************************************************************************************************************
	//Public methodes

	public IPersistence getPersistence(){
		return persistence;
	}

	public MapBean getSettingsValues(){
		return persistence.getValues();
	}

	public void setSettingsValues(MapBean settingsValues){
		persistence.setValues(settingsValues);
	}

	public Object getSettingsValue(SettingsKey settingsKey){

		// Keys with a typed getter get its defaulting and conversion. AUTHSTATUS, MESSAGEHISTORY
		// and UNDEFINED fall through to the raw stored object for their key string.
		switch(settingsKey){
			case GATEWAYHOST:
				return getHost();
			case GATEWAYPORT:
				return getPort();
			case RECEIVERNUMBER:
				return getReceiverNumber();
			case LEGI:
				return getLEGI();
			case USERNAME:
				return getUsername();
			case PASSWORD:
				return getPassword();
			case GATEWAYALPHANUMERIC:
				return isAlphanumeric();
			case GATEWAYNUMERIC:
				return isNumeric();
			case UNDEFINED:
			default:
				return persistence.getValue(settingsKey.getKey());
		}

	}

	public String getHost(){
		Object o = persistence.getValue(SettingsKey.GATEWAYHOST.getKey());
		// A missing or empty value stores the default host, so later reads and getSettingsValues
		// find it, and then returns that default.
		if(StringUtil.isNotEmpty((String)o)){
			return o.toString();
		}else{
			setHost(TelepageConstants.GATEWAY_HOST);
			return TelepageConstants.GATEWAY_HOST;
		}
	}

	public void setHost(String host){
		// A null is ignored, so the stored host stays as it was.
		if(host == null) return;
		persistence.setValue(SettingsKey.GATEWAYHOST.getKey(), host);
	}

	public String getPort(){
		Object o = persistence.getValue(SettingsKey.GATEWAYPORT.getKey());
		// The port is kept as a string. When it is missing or empty, the int default is stored
		// through setPort and returned in string form.
		if(StringUtil.isNotEmpty((String)o)){
			return o.toString();
		}else{
			setPort(TelepageConstants.GATEWAY_PORT);
			return String.valueOf(TelepageConstants.GATEWAY_PORT);
		}
	}

	public int getIntPort(){
		String port = getPort();
		try{
			// Parses the stored string. A non-numeric value such as "abc" makes Integer.valueOf
			// throw; the exception is logged, the default replaces it in the store, and the
			// default is returned.
			return Integer.valueOf(port);
		}catch(Exception e){
			Logger.logException(e);
			setPort(TelepageConstants.GATEWAY_PORT);
			return TelepageConstants.GATEWAY_PORT;
		}
	}

	public void setPort(int port){
		persistence.setValue(SettingsKey.GATEWAYPORT.getKey(), String.valueOf(port));
	}

	public String getReceiverNumber(){
		Object o = persistence.getValue(SettingsKey.RECEIVERNUMBER.getKey());
		if(StringUtil.isNotEmpty((String)o)){
			return o.toString();
		}else{
			// Unlike host and port, no default is written back; callers just get an empty string.
			return "";
		}
	}

	public void setReceiverNumber(String receiverNumber){
		if(receiverNumber == null) return;
		persistence.setValue(SettingsKey.RECEIVERNUMBER.getKey(), receiverNumber);
	}

	public String getLEGI(){
		Object o = persistence.getValue(SettingsKey.LEGI.getKey());
		if(StringUtil.isNotEmpty((String)o)){
			return o.toString();
		}else{
			return "";
		}
	}

	public void setLEGI(String legi){
		if(legi == null) return;
		persistence.setValue(SettingsKey.LEGI.getKey(), legi);
	}

	public String getUsername(){
		Object o = persistence.getValue(SettingsKey.USERNAME.getKey());
		if(StringUtil.isNotEmpty((String)o)){
			return o.toString();
		}else{
			return "";
		}
	}

	public void setUsername(String username){
		// There is no null check here, unlike setHost, so a null is passed straight to the
		// persistence.
		persistence.setValue(SettingsKey.USERNAME.getKey(), username);
	}

	public String getPassword(){
		Object o = persistence.getValue(SettingsKey.PASSWORD.getKey());
		if(StringUtil.isNotEmpty((String)o)){
			return o.toString();
		}else{
			return "";
		}
	}

	public void setPassword(String password){
		persistence.setValue(SettingsKey.PASSWORD.getKey(), password);
	}

	public AuthStatus getAuthStatus(){
		// Matches the stored string against each status; a missing or unknown value yields
		// UNDEFINED.
		return AuthStatus.getAuthStatusFromObject(persistence.getValue(SettingsKey.AUTHSTATUS.getKey()));
	}

	public void setAuthStatus(AuthStatus authStatus){
		// Stores the short status string, for example "auth" for AUTHENTICATED, which
		// getAuthStatus maps back to the constant.
		persistence.setValue(SettingsKey.AUTHSTATUS.getKey(), authStatus.getStatus());
	}

	public boolean isAlphanumeric(){
		Object o = persistence.getValue(SettingsKey.GATEWAYALPHANUMERIC.getKey());
		// An absent flag means alphanumeric mode, the same state setAlphanumeric stores. A string
		// value counts as true only for "true" in any letter case.
		if(o == null) return true;
		if(o instanceof Boolean){
			return (boolean)o;
		}else{
			return Boolean.parseBoolean(o.toString());
		}
	}

	public void setAlphanumeric() {
		// Both flags are written together, so after either setter the two modes read as opposites.
		persistence.setValue(SettingsKey.GATEWAYALPHANUMERIC.getKey(), true);
		persistence.setValue(SettingsKey.GATEWAYNUMERIC.getKey(), false);
	}

	public boolean isNumeric(){
		Object o = persistence.getValue(SettingsKey.GATEWAYNUMERIC.getKey());
		// An absent flag means not numeric, the counterpart of the alphanumeric default.
		if(o == null) return false;
		if(o instanceof Boolean){
			return (boolean)o;
		}else{
			return Boolean.parseBoolean(o.toString());
		}
	}

	public void setNumeric(){
		persistence.setValue(SettingsKey.GATEWAYALPHANUMERIC.getKey(), false);
		persistence.setValue(SettingsKey.GATEWAYNUMERIC.getKey(), true);
	}

	//******************************************************************************************************************
	//Enum

	public enum AuthStatus {
		UNDEFINED("undefined"),
		AUTHENTICATED("auth"),
		NOTAUTHENTICATED("notauth");

		private String status;

		AuthStatus(String status){
			this.status = status;
		}

		public String getStatus() {
			return status;
		}

		/**
		 * Compares with equals, so null or a non-string object never matches and gives UNDEFINED.
		 */
		public static AuthStatus getAuthStatusFromObject(Object o){
			for(AuthStatus authStatus:AuthStatus.values()){
				if(authStatus.getStatus().equals(o)){
					return authStatus;
				}
			}
			return UNDEFINED;
		}

	}

	public enum SettingsKey {
		UNDEFINED("undefined"),
		USERNAME("userName"),
		PASSWORD("password"),
		GATEWAYHOST("gatewayHost"),
		GATEWAYPORT("gatewayPort"),
		GATEWAYALPHANUMERIC("gatewayAlphanumeric"),
		GATEWAYNUMERIC("gatewayNumeric"),
		RECEIVERNUMBER("receiverNumber"),
		LEGI("legi"),
		AUTHSTATUS("authStatus"),
		MESSAGEHISTORY("messageHistory");

		private String key;

		SettingsKey(String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/**
		 * Reverse lookup of a stored key string; unknown or null input gives UNDEFINED.
		 */
		public static SettingsKey getSettingsKeyFromString(String keyString){
			for(SettingsKey settingsKey:SettingsKey.values()){
				if(settingsKey.getKey().equals(keyString)){
					return settingsKey;
				}
			}
			return UNDEFINED;
		}

		/**
		 * Prints the stored key instead of the constant name, for example "gatewayHost" for
		 * GATEWAYHOST.
		 */
		@Override
		public String toString() {
			return key;
		}

	}

}
