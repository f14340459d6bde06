/*
 * Implements the settings store on Android SharedPreferences in a private file named by
 * PREFS_NAME. Each write goes through an editor and is committed separately. Booleans are stored
 * as booleans and everything else as its toString text, so non-Boolean values come back as
 * strings. Reads take the whole preference map, either picking one key or copying it all into a
 * MapBean.
 */
package ch.torvitro.telepage.persistence.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import ch.std.beans.MapBean;
import ch.torvitro.telepage.context.TelepageApplication;
import ch.torvitro.telepage.persistence.IPersistence;

import java.util.Map;

public class SharedPreference implements IPersistence{

	//******************************************************************************************************************
	//Static variables

	public static final String PREFS_NAME = "TELEPAGE_APP";

	//******************************************************************************************************************
	//SharedPreference

	private TelepageApplication telepageApplication;

	//******************************************************************************************************************
	//Constructors

	public SharedPreference(TelepageApplication telepageApplication) {
		this.telepageApplication = telepageApplication;
	}

	//******************************************************************************************************************
	//Methodes

	public SharedPreferences getSharedPreferences(){
		// Fetched from the application on every call rather than held in a field.
		return telepageApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	@Override
	public void setValue(String key, Object value){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// Booleans keep their type, so the mode flags read back as Boolean. Any other type,
		// numbers included, is saved as a string; for example 7 becomes "7". The value must not be
		// null, since its toString is called.
		if(value instanceof Boolean){
			editor.putBoolean(key, (boolean)value);
		}else{
			editor.putString(key, value.toString());
		}
		// commit writes synchronously, so setValues makes one commit per entry.
		editor.commit();
	}

	@Override
	public void setValues(MapBean mapBean){
		for(Map.Entry<Object, Object> entry:mapBean.getEntrySet()){
			Object key = entry.getKey();
			Object value = entry.getValue();
			// Null keys are skipped and null values become empty strings, which keeps setValue's
			// non-null precondition.
			if(key == null) continue;
			if(value == null) value = "";
			setValue(key.toString(), value);
		}
	}

	@Override
	public Object getValue(String key){
		SharedPreferences sharedPreference = telepageApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The value is read from getAll instead of a typed getter, so the caller gets whatever
		// type was stored; a missing key gives null.
		if(sharedPreference.contains(key)){
			return sharedPreference.getAll().get(key);
		}
		return null;
	}

	@Override
	public MapBean getValues(){
		// Copies every stored pair into a new MapBean; changes to that bean reach the store only
		// through setValues.
		Map<String, ?> saveMap = getSharedPreferences().getAll();
		MapBean saveMapBean = new MapBean();
		for(Map.Entry<String, ?> entry:saveMap.entrySet()){
			saveMapBean.setAttribute(entry.getKey(), entry.getValue());
		}
		return saveMapBean;
	}

}
