/*
 * Wraps the private SharedPreferences file "Conf" with typed getters and setters, and exposes one
 * process-wide instance through StaticVariable.configuration. The first constructor call becomes
 * that instance. Later calls build a separate object on the same file that getMe never returns,
 * which is why callers construct one and then use getMe. Every setter commits synchronously before
 * returning.
 */
package com.evverex.she.iProverbi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.io.Serializable;

public class ConfigurationPreferences implements Serializable {	
	/** Serial ID */ private static final long serialVersionUID = 1L;
	SharedPreferences preferences;
	
	/**
	 * Only the first instance is stored, so getMe keeps the preferences opened with the first
	 * context ever passed in.
	 */
	public ConfigurationPreferences(Context ctx) { 
		if (StaticVariable.configuration == null)
	    	StaticVariable.configuration = this;
		preferences = ctx.getSharedPreferences("Conf", Context.MODE_PRIVATE); 
	}
	
	/**
	 * Returns null until a constructor has run at least once in the process.
	 */
	public static ConfigurationPreferences getMe() { return StaticVariable.configuration; }
	
	public String getFacebookAuthToken() { return preferences.getString("facebookAuthToken", ""); }
	public void setFacebookToken(String facebookAuthToken) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("facebookAuthToken", facebookAuthToken);
		// commit writes to disk synchronously and reports success, which these setters ignore.
		preferences_editor.commit();
	}
	/**
	 * A missing key reads as false, so a flag that was never set behaves as off.
	 */
	public boolean getGenericBooleanPreferences(String preferenceKey) { return preferences.getBoolean(preferenceKey, false); }
	public void setGenericBooleanPreferences(String preferenceKey,boolean value) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putBoolean(preferenceKey, value);
		preferences_editor.commit();
	}
	/**
	 * A missing int key reads as -1, unlike getSessionId below, which defaults to 0.
	 */
	public int getGenericIntPreferences(String preferenceKey) { return preferences.getInt(preferenceKey, -1); }
	public void setGenericIntPreferences(String preferenceKey,int value) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putInt(preferenceKey, value);
		preferences_editor.commit();
	}
	
	public String getFacebookName() { return preferences.getString("facebookName", ""); }
	public void setFacebookName(String facebookName) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("facebookName", facebookName);
		preferences_editor.commit();
	}
	
	public void setWarningLabel(String label) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("warningLabel", label);
		preferences_editor.commit();
	}
	public void setWarningIcon(String icon) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("warningIcon", icon);
		preferences_editor.commit();
	}
	public String getWarningLabel() { return preferences.getString("warningLabel", ""); }
	public String getWarningIcon() { return preferences.getString("warningIcon", ""); }
	

	public void setSpeedLimitLabel(String label) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("SpeedLimitLabel", label);
		preferences_editor.commit();
	}
	public void setSpeedLimitIcon(String icon) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("SpeedLimitIcon", icon);
		preferences_editor.commit();
	}
	public String getSpeedLimitLabel() { return preferences.getString("SpeedLimitLabel", ""); }
	public String getSpeedLimitIcon() { return preferences.getString("SpeedLimitIcon", ""); }
	

	public int getSessionId() { return preferences.getInt("SessionId", 0); }
	public void setSessionId(int sessionId) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putInt("SessionId", sessionId);
		preferences_editor.commit();
	}

	public String getVersion() { return preferences.getString("Version", ""); }
	public void setVersion(String version) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("Version", version);
		preferences_editor.commit();
	}
	
	/**
	 * Defaults to true, and setGranSasso can only clear it to false, so it works as a one-way
	 * flag.
	 */
	public boolean getGranSasso() { return preferences.getBoolean("GranSasso", true); }
	public void setGranSasso() {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putBoolean("GranSasso", false);
		preferences_editor.commit();
	}
	
	/**
	 * Returns null when nothing is stored, so callers can tell absence apart from an empty string;
	 * most specific string getters here default to "".
	 */
	public String getUniqueIdentifier() { return preferences.getString("UniqueIdentifier", null); }
	public void setUniqueIdentifier(String UniqueIdentifier) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString("UniqueIdentifier", UniqueIdentifier);
		preferences_editor.commit();
	}
	
	/**
	 * Generic string reads return null for a missing key, as sendRegistrationId can see before any
	 * registration id has arrived.
	 */
	public String getGenericStringPreferences(String preferenceKey) { return preferences.getString(preferenceKey, null); }
	public void setGenericStringPreferences(String preferenceKey, String value) {
		Editor preferences_editor = preferences.edit();
		preferences_editor.putString(preferenceKey, value);
		preferences_editor.commit();
	}
}
