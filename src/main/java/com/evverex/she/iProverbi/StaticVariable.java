/*
 * Keeps app-wide state in static fields, and copies the ad id, current index and proverb array
 * into a Bundle and back again.
 */
package com.evverex.she.iProverbi;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import org.json.JSONArray;

public class StaticVariable {

	public static String admobId = "YOUR_ADMOB_ID";
	public static JSONArray proverbiML;
	public static int index = 0;
	
	public static ConfigurationPreferences configuration;
	
	public static TextToSpeech mTts;
	
	public static Bundle saveState(String android_id) {
		Bundle outState = new Bundle();
		outState.putString("admobId", admobId);
		outState.putInt("index", index);
		try {
			// If proverbiML is null, the exception is swallowed and the bundle simply lacks the
			// proverbi key.
			outState.putString("proverbi", proverbiML.toString());
		} catch (Exception e) {}
		
		return outState;
	}
	
	
	public static void restoreState(Bundle savedInstanceState, String android_id) {
		 admobId = savedInstanceState.getString("admobId");
		 index = savedInstanceState.getInt("index");
		 try {
			 // A failed parse leaves proverbiML unchanged, keeping whatever array it held before.
			 proverbiML = new JSONArray(savedInstanceState.getString("proverbi"));
		 } catch (Exception e) {}
	}

}
