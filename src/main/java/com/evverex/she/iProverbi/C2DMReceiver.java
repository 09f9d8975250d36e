/*
 * Handles push messaging through Google's C2DM intents. register and unRegister send service
 * intents to the Google services package. onReceive routes REGISTRATION broadcasts to
 * handleRegistration, which stores the id and uploads it on a background thread via
 * sendRegistrationId. It routes RECEIVE broadcasts to notification, which reports receipt to the
 * push server and posts a system notification. The "tokenToUpload2" preference is true after a new
 * id arrives or an upload fails, and false after a successful upload.
 */
package com.evverex.she.iProverbi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import java.util.Locale;
import java.util.Random;

import org.json.JSONObject;

/**
 * Helper class to handle Intents for C2DM.
 */
public class C2DMReceiver extends BroadcastReceiver {
	/**
	 * Called to register this application with C2DM servers. The result is
	 * received with a REGISTRATION broadcast in onReceive().
	 */
	public static void register(Context context) {
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gsf");
        // The PendingIntent goes in the "app" extra so the registration service can identify the
        // calling package; the result comes back as a REGISTRATION broadcast.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", "push.sender@mail.example");
        context.startService(registrationIntent);
	}

	/**
	 * Called to unregister the application. 
	 */
	public static void unRegister(Context context) {
        Intent unregIntent = new Intent("com.google.android.c2dm.intent.UNREGISTER");
        unregIntent.setPackage("com.google.android.gsf");
        unregIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        context.startService(unregIntent);
	}

	/**
	 * Called when an intent is received from the C2D server. Intents received
	 * by this method will be either registration or notification messages.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
        // Actions other than REGISTRATION and RECEIVE fall through both checks and are ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        }
        if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
        	// The payload arrives as a JSON string in the "message" extra and is parsed by
        	// notification.
        	String msg = intent.getExtras().getString("message");
        	notification(context,msg);
        }
	}
	
	/**
	 * Requires guid and pushid at the top level, an "aps" object with "sound" and a "data" object.
	 * If any of these is missing, a JSONException ends the method in its single catch and no
	 * notification is shown.
	 */
	public static void notification(final Context context,String msg) {
    	try {
    		new ConfigurationPreferences(context);
    		final JSONObject jsonReceived=new JSONObject(msg);
    		final String guid=jsonReceived.getString("guid");
    		final String pushid=jsonReceived.getString("pushid");
    		// The receipt callback runs on its own thread because Downloader.get blocks on the
    		// network; its response is not read.
    		new Thread(new Runnable() {
    			@Override
    			public void run() {
    				Downloader.get("http://push.example/notifyCallback.php?deviceId="+Library.uniqueIdentifierForInstall()+"&bundleId="+context.getPackageName()+"&platform=android&guid="+guid+"&pushid="+pushid+"&status=3");
    			}
    		}).start();
    		// optString returns an empty string for a missing key and "null" for a JSON null,
    		// which is why the check below tests both before falling back to the HaiUnaNotifica
    		// text.
    		String alert=jsonReceived.getJSONObject("aps").optString("alert");
    		String sound=jsonReceived.getJSONObject("aps").getString("sound");
    		String url=jsonReceived.getJSONObject("data").optString("url");
    		NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
    		notification.setAutoCancel(true);
    		notification.setContentTitle(context.getString(R.string.app_name));
    		if((alert==null)||(alert.length()==0)||(alert.toLowerCase().equals("null")))
    			notification.setContentText(context.getString(R.string.HaiUnaNotifica));
    		else
    			notification.setContentText(alert);
    		// Only the exact value "default" turns on default sound, vibration and lights; any
    		// other sound value sets no defaults.
    		if(sound.equals("default"))
    			notification.setDefaults(Notification.DEFAULT_ALL);
    		notification.setSmallIcon(R.drawable.ic_launcher);
    		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    		Intent notificationIntent=new Intent(context,Splash.class);
    		// With a non-empty url, tapping the notification opens it with ACTION_VIEW; otherwise
    		// it starts Splash.
    		if(url.length()>0)
    			notificationIntent = new Intent( Intent.ACTION_VIEW ).setData( Uri.parse( url ) );
    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,0);
    		notification.setContentIntent(contentIntent);
    		Random rand=new Random();
    		// A random id below 1000 lets several notifications stay visible at once; two messages
    		// that draw the same id replace one another.
    		int NOTIFICATION_ID=rand.nextInt(1000);
    		mNotificationManager.notify(NOTIFICATION_ID, notification.getNotification());
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	private void handleRegistration(final Context context, Intent intent) {
		String registration =  intent.getStringExtra("registration_id");
		// An error or unregistered extra takes precedence over any registration_id in the same
		// broadcast.
		if ((intent.getStringExtra("error") != null) || (intent.getStringExtra("unregistered") != null)) {
			// Registration failed or unregistered: nothing to do
		} else if (registration != null) {
			// Store the registration id and upload it to the push server
			new ConfigurationPreferences(context);
			ConfigurationPreferences.getMe().setGenericStringPreferences("registrationId", registration);
			// The flag is set before the upload starts, so an upload that fails or never finishes
			// leaves it true.
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs off the receiver's thread because sendRegistrationId blocks on a
					// network request.
					sendRegistrationId(context,true);
				}
			}).start();
		}
	}
	
	/**
	 * Blocks on the network, so it must not be called on the main thread. The query carries the
	 * install id, the stored registration id, the package name and the device language; for
	 * example, googleUpdate true appends googleUpdate=1.
	 */
	public static void sendRegistrationId(final Context context,boolean googleUpdate) {
		new ConfigurationPreferences(context);
		final String deviceId=Library.uniqueIdentifierForInstall();
		final String registrationId=ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId");
		final StringBuilder url=new StringBuilder();
		url.append("http://push.example/genericTokenFromDevice.php?");
		url.append("deviceId=").append(deviceId);
		url.append("&registrationId=").append(registrationId);
		url.append("&bundleId=").append(context.getPackageName());
		url.append("&features=lang-").append(Locale.getDefault().getLanguage());
		url.append("&platform=android");
		url.append("&googleUpdate=").append(googleUpdate?"1":"0");
		final String result=Downloader.get(url.toString());
		// Success means a non-null response that does not contain "Error". A null result from a
		// failed request, or an error reply, keeps tokenToUpload2 true.
		if((result!=null)&&(!result.contains("Error")))
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", false);
		else
			ConfigurationPreferences.getMe().setGenericBooleanPreferences("tokenToUpload2", true);	
	}
}
