/*
 * Shows a popup with the next proverb when an alarm fires, then plays a random sound. onCreate
 * advances the shared proverb index and builds the layout through Giugiu from a raw JSON resource.
 * It then fills in the proverb text and wires the close and start buttons. Half a second later a
 * clip plays; when it ends, the player is released and ProverbiStatic.prepareMts runs if the
 * VoiceReady preference is set.
 */
package com.evverex.she.iProverbi;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import java.util.Random;

import org.json.JSONObject;

public class AlarmPopup extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Constructing ConfigurationPreferences registers it as the shared instance if none exists
		// yet, so later getMe calls here do not return null.
		new ConfigurationPreferences(this);
		// The index picked here is read again for the displayed text and for the "index" extra
		// handed to Proverbi.
		StaticVariable.index=ProverbiStatic.nextIndex(true,this);
		final Random random = new Random();
		try {
			Giugiu giugiu=new Giugiu();
			giugiu.adsBanner=false;
			try {
				giugiu._activity=this;
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				giugiu.densityDpi=metrics.densityDpi;
				int[] size=Library.getScreenSize(this);
				giugiu.globalViewHeight=size[1];
				giugiu.globalViewWidth=size[0];
				// A failure while building the layout is only printed; the lookups below then run
				// against whatever content view exists, and the outer block catches anything they
				// throw.
				giugiu.init(new JSONObject(Library.readTxtFromResources(R.raw.giugiu_notification,this)),"default");
				setContentView(giugiu.linLay);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String proverbio=StaticVariable.proverbiML.getJSONObject(StaticVariable.index).getString("text");
			// Views are looked up by the absolute hash code of a fixed name, so each view the
			// layout builds must carry that same computed id.
			TextView proverbioTextview = (TextView) findViewById(Math.abs("proverbiotext".hashCode()));
			proverbioTextview.setText(proverbio);
			findViewById(Math.abs("close".hashCode())).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
			// The shown index travels as the "index" extra to Proverbi, and the popup finishes so
			// it does not stay behind in the back stack.
			findViewById(Math.abs("avvia".hashCode())).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(AlarmPopup.this, Proverbi.class);
					intent.putExtra("index", StaticVariable.index);
					startActivity(intent);
					finish();
				}
			});


		} catch (Exception e) {
			e.printStackTrace();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Picks one of eight raw resources, a0 to a7. getIdentifier returns 0 when
					// that name is not packaged, and that case is turned into an exception so no
					// sound is played.
					int resID=getResources().getIdentifier(getPackageName()+":raw/a"+random.nextInt(8), null, null);
					if(resID!=0) {
						final MediaPlayer mp=MediaPlayer.create(AlarmPopup.this,resID);
						mp.start();
						// The release is scheduled 100 ms after the clip's duration so the player
						// is not freed while it is still playing.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									mp.release();
									new ConfigurationPreferences(AlarmPopup.this);
									if(ConfigurationPreferences.getMe().getGenericBooleanPreferences("VoiceReady"))
										ProverbiStatic.prepareMts(AlarmPopup.this,false);
								} catch (Exception e) {
									e.getMessage();
								}
							}
						}, mp.getDuration()+100);
					} else {
						throw new Exception();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);
	}
}
