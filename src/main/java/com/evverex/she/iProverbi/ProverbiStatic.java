/*
 * Drives the proverb screen through shared static state. init builds the layout, loads the proverb
 * list into StaticVariable.proverbiML, wires the buttons and restores the three notification
 * times, while background threads register for push messages and refresh the cached proverb files.
 * nextIndex draws a language from the saved selection, loads its file and returns a random index;
 * setProverbio then shows that entry, its stars and its flag. Search, sharing, voting and speech
 * all read StaticVariable.index, so they act on the proverb setProverbio showed last.
 */
package com.evverex.she.iProverbi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProverbiStatic {
	/**
	 * Language code of the loaded proverbs. It is set from the device locale in init, then from
	 * the language nextIndex draws, and it is used for speech and for the flag.
	 */
	public static String currentDeviceLang;

	/**
	 * Shared by init, nextIndex and sendProverbio; nextIndex creates it if init has not run.
	 */
	static Random random;

	/**
	 * Handler of the vote still waiting to be sent, kept so that a newer rating can cancel it.
	 */
	protected static Handler handlerForSendVote;

	private static Giugiu giugiu;

	/**
	 * With next false, push registration, the cache refresh and alarm scheduling are skipped, and
	 * setProverbio redisplays the current index; the layout and listeners are rebuilt either way.
	 */
	public static void init(final SherlockActivity act, boolean next) {
		new ConfigurationPreferences(act);

		// Inizializza il generatore di numeri pseudo casuali
		random = new Random();

		//C2DM
		if(next) {
			new Thread( new Runnable() {
				public void run() {
					String registrationId = ConfigurationPreferences.getMe().getGenericStringPreferences("registrationId");
					// A missing registration id, or one shorter than 10 characters, triggers a
					// fresh registration; otherwise the stored id is sent again.
					if(registrationId==null || registrationId.length()<10) {
						C2DMReceiver.register(act);
					}else{
						C2DMReceiver.sendRegistrationId(act,false);
					}
				}
			}).start();
		}


		//Aggiorna cache
		if(next) {
			new Thread( new Runnable() {
				public void run() {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}

					// Describes the app, device and screen; the first "dbs" entry of the response
					// carries the url and md5 of the cache archive.
					JSONObject request = new JSONObject();
					try {
						request.put("app", act.getPackageName());
						request.put("av", act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName);
						request.put("buy",new JSONArray());
						request.put("cached", 0);
						request.put("default",1);
						request.put("ll", "it");
						request.put("local_id",new JSONArray());
						request.put("mo", android.os.Build.MODEL);
						request.put("so", android.os.Build.VERSION.RELEASE);
						request.put("platform", "android");
						JSONObject tmp = new JSONObject();
						WindowManager manager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
						//Calcola la size del device
						Display display = manager.getDefaultDisplay();
						tmp.put("scale", "1");
						tmp.put("width", display.getWidth()+"");
						tmp.put("height", display.getHeight()+"");
						request.put("screen",tmp);
						// A random tag from "s0" to "s8".
						request.put("sv", "s"+random.nextInt(9));
						request.put("token", "");
						request.put("uid", Library.uniqueIdentifierForInstall());
						request.put("v", 1);
						request.put("xs",1);
						//richiedi
						String result = Downloader.rpc("https://store.example/bee/0/store.php", request.toString());
						JSONObject dbs = new JSONObject(result).getJSONArray("dbs").getJSONObject(0);

						//Se default cache OK controlla se aggiornare
						if(new JSONObject(result).getString("default").equals("0")) {
							File file = new File(act.getCacheDir()+"/caches.zip");
							String md5Local = Library.md5File(file);
							if(!md5Local.equals(dbs.getString("md5"))) {
								//Esegui un aggiornamento
								JSONObject res = Downloader.getAndSave(dbs.getString("url"), file.getAbsolutePath());
								if(res!=null && Library.md5File(file).equals(dbs.getString("md5"))) {
									Library.unzip(act, file.getAbsolutePath(), act.getCacheDir()+"");
								}
							}
						}
					}catch(Exception ex) {
						ex.getMessage();
					}
				}
			}).start();
		}

		//Inizializzo gli annunci
		if(giugiu==null) {
			giugiu = new Giugiu();
		}
		giugiu.adsBanner = true;
		try {
			//Carico i parametri dall'activity grafici
			Display display = act.getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
			int height = display.getHeight(); 

			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int dpi = metrics.densityDpi;

			//Inizializzo la grafica
			giugiu._activity = act;
			giugiu.densityDpi = dpi;
			giugiu.globalViewHeight = height;
			giugiu.globalViewWidth = width;

			String skinName = "default";
			if(Library.getOrientation(act)==1) {
				skinName = "defaultLandscape";
			}

			// Builds the views from the raw giugiu JSON and the chosen skin. linLay becomes the
			// content view, so every findViewById below depends on this step.
			giugiu.init(new JSONObject(Library.readTxtFromResources(R.raw.giugiu,act)),skinName);

			//Scrivo nella main view
			act.setContentView(giugiu.linLay);
		}catch(Exception e) {
			e.printStackTrace();
		}

		try {


			//Gestione lingua
			if(currentDeviceLang==null) {
				String strings = Library.readTxtFromResources(R.raw.strings2_it,act);
				currentDeviceLang = Locale.getDefault().getLanguage();
				if(currentDeviceLang.equals("en")) {
					strings = Library.readTxtFromResources(R.raw.strings2_en,act);
				}
				StaticVariable.proverbiML = new JSONArray(strings);
			}

			//Carica un proverbio
			setProverbio(act, next);


			//Listener del bottone
			act.findViewById(Math.abs("next".hashCode())).setOnClickListener(new View.OnClickListener() {		
				public void onClick(View v) {
					// next=true lets nextIndex draw a new language and a new index.
					setProverbio(act, true);
				}
			});

			//Listener del bottone invio mail
			act.findViewById(Math.abs("mail".hashCode())).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						act.startActivity(Intent.createChooser(ProverbiStatic.createShareIntent(), "Send mail..."));
					}catch(Exception ex){}
				}
			});

			//Listener sul proverbio
			act.findViewById(Math.abs("proverbiotext".hashCode())).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the text aloud only when the VoiceReady preference is set and
					// prepareMts has created the engine.
					if(ConfigurationPreferences.getMe().getGenericBooleanPreferences("VoiceReady") && StaticVariable.mTts!=null) { 
						String proverbio = ((TextView) act.findViewById(Math.abs("proverbiotext".hashCode()))).getText().toString();
						StaticVariable.mTts.setLanguage(new Locale(currentDeviceLang));
						StaticVariable.mTts.speak(proverbio,TextToSpeech.QUEUE_FLUSH,null);
					}
				}
			});

			//Gestisci la lingua
			act.findViewById(Math.abs("flag".hashCode())).setOnClickListener(popupChoiceLanguage(act));

			//Gestisci la preferenza oraria all'avvio
			setTime(act,"1");
			setTime(act,"2");
			setTime(act,"3");
			setInitialTime(act, "1");
			setInitialTime(act, "2");
			setInitialTime(act, "3");

			if(next) {
				setAlarm(act);
			}

		}catch(Exception e) {
			e.getMessage();
		}
	}

	public static View.OnClickListener popupChoiceLanguage(final SherlockActivity act) {
		return new LanguageChoiceListener(act);
	}

	static String[] getAvailableLanguage(SherlockActivity act) {
		//Costruisci l'array da visualizzare nel popup
		String[] list = act.getCacheDir().list();
		Vector<String> langs = new Vector<String>();
		for(int i=0;i<list.length;i++) {
			if(list[i].startsWith("strings2-")) {
				String lang = list[i].replace("strings2-", "").replace(".json", "");
				if(lang.length()>0) langs.add(lang);
			}
		}
		String[] langsS = new String[langs.size()];
		for(int i=0;i<langs.size();i++) langsS[i] = langs.elementAt(i);
		if(langsS.length==0) {
			langsS = new String[]{"it","en"};
		}
		return langsS;
	}

	/**
	 * Rimuove tutti gli allarmi
	 */
	static void removeAllAlarm(SherlockActivity act) {
		// Cancels request codes 0 to 2 with the same intent and extra that setAlarm uses, so the
		// PendingIntents match the ones it scheduled.
		for(int i=0;i<3;i++) {
			//Rimuovi se già esistente
			Intent intent = new Intent(act, AlarmReceiver.class);
			intent.putExtra("ExtraId", i);		
			PendingIntent sender = PendingIntent.getBroadcast(act, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);     
			am.cancel(sender);	
		}
	}

	/**
	 * Imposta i 3 allarmi
	 */
	static void setAlarm(Context act) {
		// Slot i reads "timeHour"+(i+1) and "timeMinute"+(i+1), so time "1" uses request code 0.
		// An hour of -1 marks a cleared slot, and nothing is scheduled for it.
		for(int i=0;i<3;i++) {
			int savedHour = ConfigurationPreferences.getMe().getGenericIntPreferences("timeHour"+(i+1));
			int savedMinute = ConfigurationPreferences.getMe().getGenericIntPreferences("timeMinute"+(i+1));
			if(savedHour!=-1) {
				// Starts from the current moment, so the seconds and milliseconds of now are kept.
				Date date = new Date();
				date.setHours(savedHour);
				date.setMinutes(savedMinute);
				//Se l'ora è già passata oggi, sposta a domani
				Date now = new Date();
				// Example: at 14:00 a saved 09:30 is already past, so the first alarm falls at
				// 09:30 tomorrow.
				if(date.before(now)) {
					date.setDate(now.getDate()+1);
				}
				//Genera l'allarme
				Intent intent = new Intent(act, AlarmReceiver.class);
				intent.putExtra("ExtraId", i);
				PendingIntent sender = PendingIntent.getBroadcast(act, i, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				// Get the AlarmManager service
				AlarmManager am = (AlarmManager) act.getSystemService(Context.ALARM_SERVICE);
				// Fires daily from that first time and wakes the device.
				am.setRepeating(AlarmManager.RTC_WAKEUP, date.getTime(), AlarmManager.INTERVAL_DAY, sender);
			}

		}	
	}

	/**
	 * Imposta l'ora iniziale grafica
	 * @param act
	 * @param index id dell'allarme
	 */
	static void setInitialTime(SherlockActivity act,String index) {
		// Shows a saved time zero-padded, so 7 and 5 become "07:05", and switches the icon to
		// bell_1. A cleared slot keeps what the layout already shows.
		TextView time = (TextView) act.findViewById(Math.abs(("time"+index+"text").hashCode()));
		int savedHour = ConfigurationPreferences.getMe().getGenericIntPreferences("timeHour"+index);
		int savedMinute = ConfigurationPreferences.getMe().getGenericIntPreferences("timeMinute"+index);
		if(savedHour!=-1) {
			String hour = savedHour+"";
			if(hour.length()<2) hour = "0"+hour;
			String minute = savedMinute+"";
			if(minute.length()<2) minute = "0"+minute;
			time.setText(hour+":"+minute);
			((ImageView) act.findViewById(Math.abs(("time"+index).hashCode()))).setImageResource(R.drawable.bell_1);
		} 
	}

	/**
	* Modifica il proverbio in base all'indice
	 * @param act
	 * @param next
	 */
	static void setProverbio(SherlockActivity act, boolean next) {
		// -1 leaves the index to nextIndex.
		ProverbiStatic.setProverbio(act, -1, next, false);
	}

	/**
	 * With next true, draws a language key from the saved selection, makes it currentDeviceLang
	 * and loads its cached file, falling back to a bundled list. The return value is a random
	 * index into whichever list ends up loaded.
	 */
	public static int nextIndex(boolean next, SherlockActivity act) {
		try{
			String devlang = Locale.getDefault().getLanguage();
			if(random == null) random = new Random();
			//Ottieni parametri di lingue attive
			String langSelectedS = ConfigurationPreferences.getMe().getGenericStringPreferences("langSelected");
			// With no saved selection, the device language decides: "it" keeps Italian, and any
			// other language uses English.
			if(langSelectedS==null) {
				langSelectedS = "{\"it\":\"\"}";
				if(!devlang.equals("it")) {
					langSelectedS = "{\"en\":\"\"}";
				}
			}

			JSONObject langSelected = new JSONObject(langSelectedS);
			//Cambia lingua random tra quelle che puoi
			if(next==true) {
				Iterator<?> keys = langSelected.keys();
				// Draws from 0 to length*100-1 and divides by 100, so each key is equally likely;
				// with three keys, 217 gives index 2. An empty selection throws here and is caught
				// below, leaving the language and list unchanged.
				int index = random.nextInt(langSelected.length()*100)/100;
				//Effettua la scelta di una lingua
				int j=0;
				// Each key is assigned in turn until the chosen position is reached, so
				// currentDeviceLang ends on the key at index.
				while(keys.hasNext()) {
					currentDeviceLang = (String) keys.next();
					if(j==index) break;
					j++;
				}
				//Effettua il caricamento della lingua, altrimenti usa le risorse interne
				File file = new File(act.getCacheDir()+"/strings2-"+currentDeviceLang+".json");
				try{
					StaticVariable.proverbiML = new JSONArray(FlashAccess.txtLoader(file.getAbsolutePath()));
				}catch(Exception ex){
					// A missing or unreadable cache file falls back to the bundled list chosen by
					// device language, not by the drawn currentDeviceLang.
					StaticVariable.proverbiML = new JSONArray(Library.readTxtFromResources(R.raw.strings2_it,act));
					if(!devlang.equals("it")) StaticVariable.proverbiML = new JSONArray(Library.readTxtFromResources(R.raw.strings2_en,act));
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}

		if(random == null) random = new Random();
		return random.nextInt(StaticVariable.proverbiML.length());
}

	/**
	 * Modifica il proverbio in base all'indice
	 * @param act
	 * @param next
	 */
	static void setProverbio(SherlockActivity act, int i, boolean next, boolean search) {
		// Order matters: a random index is drawn only for a plain next, then an explicit i
		// overrides it. This lets search pass next=true to refresh the stars and speech without
		// changing the language.
		try{
			if(next==true && search==false) StaticVariable.index= ProverbiStatic.nextIndex(next, act);
			if(i!=-1) StaticVariable.index = i;
			//Update del proverbio
			String proverbio = StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("text");
			// Views are found by Math.abs of their name's hashCode, the scheme used throughout
			// this class, so the layout must carry ids built the same way.
			TextView provTextView= (TextView) act.findViewById(Math.abs("proverbiotext".hashCode())); 
			provTextView.setText(Html.fromHtml(proverbio));
			//Update del rating
			//Aggiungi un listener che invia il dato
			RatingBar ratingBar = ((RatingBar) act.findViewById(Math.abs("stars".hashCode())));
			ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(act));
			// Stars are set only when next is true. setRating reports fromUser false, so
			// RatingChangeListener sends no vote for it.
			if(next==true) {
				float stars = Float.parseFloat(StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("stars"));
				ratingBar.setRating(stars);
				//Read proverbio
				if(ConfigurationPreferences.getMe().getGenericBooleanPreferences("VoiceReady") && StaticVariable.mTts!=null) {
					StaticVariable.mTts.setLanguage(new Locale(currentDeviceLang));
					StaticVariable.mTts.speak(proverbio,TextToSpeech.QUEUE_FLUSH,null);
				}
			}
			//Aggiorna la bandiera
			String langForFlag = currentDeviceLang;
			// Only the first two characters choose the flag, so "pt_BR" uses "pt".
			if(currentDeviceLang.length()>2) {
				langForFlag = currentDeviceLang.substring(0, 2);
			}
			try {
				// getIdentifier returns 0 when no drawable of that name exists, so the name with a
				// trailing underscore is tried next.
				int id = act.getResources().getIdentifier(act.getPackageName()+":drawable/"+langForFlag, null, null);
				if(id==0) {
					id = act.getResources().getIdentifier(act.getPackageName()+":drawable/"+langForFlag+"_", null, null);
				}
				((ImageView) act.findViewById(Math.abs("flag".hashCode()))).setImageResource(id);
			}catch(Exception ex){}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Aggiunge un gestore di eventi su un click sull'ora
	 * @param act
	 */
	static void setTime(SherlockActivity act,String index) {
		act.findViewById(Math.abs(("time"+index).hashCode())).setOnClickListener(new TimeClickListener(index,act));
	}

	public static Intent createShareIntent() {
		try{
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");

			// Shares the entry at StaticVariable.index, HTML markup included, plus a fixed
			// signature; any failure returns null.
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("text") + "\n\n\nInviato da iProverbi" + "\nCercala sul tuo smartphone");
			return shareIntent;
		}catch(Exception e){}
		return null;
	}

	/**
	 * Effettua la ricerca di proverbi
	 * @param filter
	 * @param act
	 * @param searchItem
	 */
	public static void search(String filter, final SherlockActivity act, final MenuItem searchItem) {
		//Trova il giusto proverbio
		try{
			//Hide soft keyboard
			InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(act.findViewById(Math.abs("next".hashCode())).getWindowToken(), 0);

			// A null filter lists the first 10 proverbs; otherwise at least three characters are
			// required, so "ab" only raises an alert.
			if(filter==null || filter.length()>=3) {
				Vector<String> result = new Vector<String>();
				final Vector<Integer> resultIndex = new Vector<Integer>();

				int count=0;

				for(int i=0;i<StaticVariable.proverbiML.length();i++) {
					String proverbio = StaticVariable.proverbiML.getJSONObject(i).getString("text");
					// Matching runs on the text with the HTML removed and is case-sensitive, and
					// the scan stops at the tenth match.
					proverbio = Html.fromHtml(proverbio)+"";
					if(filter==null || proverbio.contains(filter)) {
						result.add(proverbio);
						resultIndex.add(i);
						//Controlla i primi 10 risultati
						count++;
						if(count>=10) break;
					}
				}

				count = result.size();
				if(count==0) {
					Library.securedAlert(act, "Nessun proverbio trovato");
					return;
				}
				
				String[] array = new String[count];
				result.copyInto(array);

				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setTitle("Vengono visualizzati i primi 10 risultati");

				builder.setSingleChoiceItems(array, -1,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
						// resultIndex maps the tapped row back to its position in proverbiML;
						// search=true keeps the language and skips nextIndex.
						ProverbiStatic.setProverbio(act, resultIndex.get(which),true,true);

						//Azioni sulla view
						searchItem.collapseActionView();
					}
				});
				builder.setNegativeButton("Annulla", null);
				builder.show();
			}else{
				Library.securedAlert(act, "Inserisci almeno 3 caratteri");
			}
		}catch(Exception e) {
			Library.securedAlert(act, "Errore durante la ricerca riprova");
		}
	}

	/**
	 * Blocks on a network call, and VoteSendTask calls it from a background thread. The payload
	 * goes base64-encoded into a single "write" storage entry. The result is true only when the
	 * response's "default" is "0", and any exception yields false.
	 */
	public static boolean sendProverbio(SherlockActivity act, String proverbio) {
		JSONObject request = new JSONObject();
		try {
			request.put("app", act.getPackageName());
			request.put("av", act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionName);
			request.put("buy",new JSONArray());
			request.put("cached", 0);
			request.put("default",1);
			request.put("ll", "it");
			request.put("local_id",new JSONArray());
			request.put("msgs",new JSONArray());
			request.put("mo", android.os.Build.MODEL);
			request.put("so", android.os.Build.VERSION.RELEASE);
			request.put("platform", "android");
			JSONObject tmp = new JSONObject();
			WindowManager manager = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
			//Calcola la size del device
			Display display = manager.getDefaultDisplay();
			tmp.put("scale", "1");
			tmp.put("width", display.getWidth()+"");
			tmp.put("height", display.getHeight()+"");
			request.put("screen",tmp);
			request.put("sv", "s"+random.nextInt(9));
			request.put("tabs","");
			request.put("token", "");
			request.put("uid", Library.uniqueIdentifierForInstall());
			request.put("v", 1);
			request.put("xs",1);
			//Add storage info
			JSONArray storages = new JSONArray();
			JSONObject storage = new JSONObject();
			storage.put("action", "write");
			String proverbioEncoded = Library.encodeToBase64(proverbio);
			if(proverbioEncoded==null) {
				throw new Exception("Errore nella codifica in base64");
			}
			storage.put("data", proverbioEncoded);
			storage.put("gread", "1");
			storage.put("group", act.getPackageName());
			storage.put("gwrite", "1");
			storage.put("iread", "1");
			storage.put("iwrite", "1");
			storage.put("pin", "customer,"+Library.convertRawDateToISODate(new Date()));
			storages.put(storage);
			request.put("storage",storages);
			String result = Downloader.rpc("http://store.example/bee/0/store.php", request.toString());
			JSONObject ret = new JSONObject(result);
			//Esito positivo se default vale 0
			return ret.getString("default").equals("0");
		}catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inizializza TTS (text to voice), se onlyPrepare è false legge il proverbio corrente
	 * @param act
	 * @param onlyPrepare
	 */
	public static void prepareMts(final Activity act, final boolean onlyPrepare) {
		// Engine setup is asynchronous. onInit sets the language from currentDeviceLang and,
		// unless onlyPrepare is true, reads the current proverb aloud.
		StaticVariable.mTts = new TextToSpeech(act, 		  new TextToSpeech.OnInitListener() {		  public void onInit(int status) {		    StaticVariable.mTts.setLanguage(new Locale(ProverbiStatic.currentDeviceLang));
		    if(!onlyPrepare) {
				try{
					String proverbio = StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("text");
					StaticVariable.mTts.speak(proverbio,TextToSpeech.QUEUE_FLUSH,null);
				}catch(Exception e){}
		    }
		  }		});
	}
}
