/*
 * Builds a screen from a JSON skin description. init reads the chosen skin's design width and
 * height, its optional background and its list of views, then hands each view entry to a handler
 * chosen by its class string. Each handler scales design coordinates and sizes to the device
 * through adaptCoordinateToScreen and places the result in absoluteLayout. absoluteLayout sits
 * inside the vertical linLay, below an optional smart banner ad. Views take ids from the absolute
 * hash of their name, and those names are collected in viewName. The caller must set _activity,
 * globalViewWidth, globalViewHeight, densityDpi and adsBanner before init, because the scaling
 * reads them.
 */
package com.evverex.she.iProverbi;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.Calendar;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class Giugiu {

	public Activity _activity;
	
	public AbsoluteLayout absoluteLayout;
	public LinearLayout linLay;
	/**
	 * Names whose hashes became view ids, in creation order; a label entry adds both its name and
	 * its name plus "text".
	 */
	public Vector<String> viewName;
	
	/**
	 * Design space of the skin, taken from contentWidth and contentHeight; adaptCoordinateToScreen
	 * divides by these, so they stay zero until init reads them.
	 */
	private float originalWidth;
	private float originalHeight;

	/**
	 * Screen area in pixels, set by the caller; the height still includes the status bar and ad,
	 * which adaptCoordinateToScreen subtracts.
	 */
	public int globalViewWidth;
	public int globalViewHeight;
	private JSONObject ui;
	/**
	 * When true, init puts a smart banner above the layout, and the banner's height is taken off
	 * the usable height.
	 */
	public boolean adsBanner;

	/**
	 * Compared against the DisplayMetrics density constants to pick status bar and ad heights;
	 * values that match none of them fall to the defaults.
	 */
	public int densityDpi;

	
	private static final int HIGH_DPI_STATUS_BAR_HEIGHT = 38;
	private static final int MEDIUM_DPI_STATUS_BAR_HEIGHT = 25;
	private static final int LOW_DPI_STATUS_BAR_HEIGHT = 19;
	
	/**
	 * Returns fixed pixel values per density rather than a measured height; any density other than
	 * low, medium or high is treated as medium.
	 */
	int getStatusbarHeight() {
	    int result = 0;
	    switch (densityDpi) {
	        case DisplayMetrics.DENSITY_LOW:
	            result = LOW_DPI_STATUS_BAR_HEIGHT;
	            break;
	        case DisplayMetrics.DENSITY_MEDIUM:
	            result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
	            break;
	        case DisplayMetrics.DENSITY_HIGH:
	            result = HIGH_DPI_STATUS_BAR_HEIGHT;
	            break;
	        default:
	            result = MEDIUM_DPI_STATUS_BAR_HEIGHT;
	            break;
	    }
	    return result;
	}
	
	/**
	 * Scales a 50-unit banner by density: low gives 37 after truncating 37.5, medium gives 50, and
	 * high and every other density give 75.
	 */
	int getAdHeight() {
		  int result = 0;
		  switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                result = (int)(50 * 0.75);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                result = 50;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                result = (int)(50 * 1.5);
                break;
            default:
            	result = (int)(50 * 1.5);
            	break;
		  }
	    return result;
	}
	
	/**
	 * Linear scaling with no offset, so it serves for sizes as well as positions. Example: a
	 * 480x800 view at medium density with ads leaves 800-25-50=725 pixels of height. With a
	 * 320x480 design, x=160 maps to 480*160/320=240 and y=240 maps to 725*240/480=362.5, truncated
	 * to 362.
	 */
	int[] adaptCoordinateToScreen(float x, float y){
		
		int diff = getStatusbarHeight();
		if(adsBanner)
			diff+=getAdHeight();
		float width = globalViewWidth;
		float height = globalViewHeight - diff;
		
		int result[] = new int[2];
		int xRes = (int)((width * x) / originalWidth);
		int yRes = (int)((height * y) / originalHeight);
		
		result[0] = xRes;
		result[1] = yRes;
		return result;
	}
	
	/**
	 * Failures while creating or loading the ad are swallowed, and the layout is then built
	 * without it.
	 */
	void addAds(LinearLayout linlay){
		
		try{
			AdView adView = new AdView(_activity, AdSize.SMART_BANNER, StaticVariable.admobId);
			AdRequest adReq = new AdRequest();
			adView.loadAd(adReq);
			LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			adView.setLayoutParams(linearLayoutParams);
			adView.setId(Math.abs("adview".hashCode()));
			linlay.addView(adView);
		}catch(Exception e){
			
		}
	}
	
	/**
	 * The ad, if any, is added before absoluteLayout so it sits above it in the vertical layout. A
	 * missing skin, size or views array aborts the rest of the loop. Handlers catch their own
	 * errors, so one bad view does not stop the others.
	 */
	public void init(JSONObject giugiu, String skinName){
		File dir = _activity.getFilesDir(); 
		
		absoluteLayout = new AbsoluteLayout(_activity);
		viewName = new Vector<String>();
		
		linLay = new LinearLayout(_activity);
		linLay.setOrientation(LinearLayout.VERTICAL);
		
		if(adsBanner){
			addAds(linLay);
			linLay.addView(absoluteLayout);
		}
		else
			linLay.addView(absoluteLayout);
		
		ui = giugiu;
		try{
			originalWidth = ui.getJSONObject(skinName).getInt("contentWidth");
			originalHeight = ui.getJSONObject(skinName).getInt("contentHeight");
			String background = ui.getJSONObject(skinName).optString("contentBackground");
			// optString yields an empty string when contentBackground is absent, and then no
			// background is set; otherwise the file is loaded from the app's files folder.
			if(background.length() > 0){
				absoluteLayout.setBackgroundDrawable(Drawable.createFromPath(dir + "/" +background));
			}
			
			JSONObject view;
			JSONArray viewsJA = ui.getJSONObject(skinName).getJSONArray("views");
			
			for(int i=0; i<viewsJA.length(); i++){
				view = viewsJA.getJSONObject(i);
				String classS = view.getString("class");
				// Class names not matched below are skipped silently.
				if(classS.equals("UIButton")){
					this.handleImage(view);
				}
				if(classS.equals("UIButtonLabelView")){
					this.handleImageButtonLabel(view);
				}
				if(classS.equals("AdView"))
					this.handleAdview(view);
				if(classS.equals("rating"))
					this.handleRating(view);
			}
			
		}catch(Exception e){
			e.getMessage();
		}
	}
	
	/**
	 * Places a fixed-size banner at the scaled position and size given by the entry.
	 */
	private void handleAdview(JSONObject viewJO){
		
		try{
			int x = viewJO.getInt("x");
			int y = viewJO.getInt("y");
			int w = viewJO.getInt("w");
			int h = viewJO.getInt("h");
			
			int resultCoo[] = adaptCoordinateToScreen(x, y);
			int resultDim[] = adaptCoordinateToScreen(w, h);

			String name = viewJO.getString("name");
			AdView adView = new AdView(_activity, AdSize.BANNER, StaticVariable.admobId);
			AdRequest adReq = new AdRequest();
			adView.loadAd(adReq);
			AbsoluteLayout.LayoutParams ablp = new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]);
			adView.setLayoutParams(ablp);
			adView.setId(Math.abs(name.hashCode()));
			absoluteLayout.addView(adView);
		}catch(Exception e){
			e.getMessage();
		}
		
	}
	
	/**
	 * Stacks a text label over an image with the same bounds; the text is added later, so it draws
	 * above. The image part has its own try, so a bad image still lets the label be built.
	 */
	private void handleImageButtonLabel(JSONObject viewJO){
		File dir = _activity.getFilesDir(); 
		
		try{
			int x = viewJO.getInt("x");
			int y = viewJO.getInt("y");
			int w = viewJO.getInt("w");
			int h = viewJO.getInt("h");
			
			int resultCoo[] = adaptCoordinateToScreen(x, y);
			int resultDim[] = adaptCoordinateToScreen(w, h);

			String name = viewJO.getString("name");
			
			try{
				ImageView imageView = new ImageView(_activity);
				imageView.setId(Math.abs(name.hashCode()));
				viewName.add(name);
				
				AbsoluteLayout.LayoutParams ablp = new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]);
				imageView.setLayoutParams(ablp);
				absoluteLayout.addView(imageView);
				imageView.setScaleType(parseScaleImage(viewJO.getInt("imageMode")));
				// The image name without .png is tried as a drawable resource first; when none
				// exists, the full file name is loaded from the app's files folder.
				String image = viewJO.getString("image");
				image = image.replace(".png", "");
				int id = _activity.getResources().getIdentifier(_activity.getPackageName() + ":drawable/" + image, null, null);
				if(id > 0) imageView.setImageResource(id);
				else{
					Drawable tmp = Drawable.createFromPath(dir + "/" + viewJO.getString("image"));
					imageView.setImageDrawable(tmp);
				}
			}catch(Exception e){
				e.getMessage();
			}
			
			TextView textView = new TextView(_activity);
			textView.setId(Math.abs((name+"text").hashCode()));
			viewName.add(name+"text");
			textView.setPadding(0, 1, 0, 0);
			textView.setTextColor((int) Library.convertColorStringToLong(viewJO.getString("fontColor")));
			textView.setBackgroundColor(Color.TRANSPARENT);
			int numLines = 1;
			if(viewJO.has("linesNumber"))
				numLines = viewJO.getInt("linesNumber");
			// numberOfLines is read after linesNumber, so it wins when both are present.
			if(viewJO.has("numberOfLines")) 
				numLines = viewJO.getInt("numberOfLines");
			
			textView.setLines(numLines);
			if(numLines > 1) textView.setGravity(Gravity.TOP);
			else textView.setGravity(Gravity.CENTER);
			// Font size follows the scaled height less 10 pixels, capped at 130, and is split
			// among the lines when there are several: a scaled height of 60 gives 50 for one line
			// and 25 for two.
			int textSize = resultDim[1] - 10;
			if(textSize > 130) textSize = 130;
			
			if(numLines == 1)
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			else{
				textSize= (resultDim[1] - 10) / numLines;
				if(textSize > 130) textSize = 130;
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			}
			
			// A positive fontSize overrides the height-based size and is scaled like a y
			// coordinate, so it tracks the design height.
			textSize = viewJO.optInt("fontSize");
			if(textSize > 0){
				int temp[] = adaptCoordinateToScreen(0, textSize);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp[1]);
			}
			
			AbsoluteLayout.LayoutParams ablp = new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]);
			textView.setLayoutParams(ablp);
			absoluteLayout.addView(textView);
			
			// This gravity replaces the one chosen above from the line count; an absent align
			// gives top-left.
			String align = viewJO.optString("align");
			textView.setGravity(parseGravity(align));
			
			textView.setText(parseText(viewJO.getString("value")));
			String style = viewJO.optString("textStyle");
			textView.setTypeface(parseStyle(style));
			
			// This padding replaces the one set earlier; textPadding must hold four numbers: left,
			// top, right, bottom. If it is missing, the exception is caught after the view has
			// already been added with its text.
			JSONArray textPadding = viewJO.getJSONArray("textPadding");
			int left = textPadding.getInt(0);
			int top = textPadding.getInt(1);
			int right = textPadding.getInt(2);
			int bottom = textPadding.getInt(3);
			
			textView.setPadding(left, top, right, bottom);
			
		}catch(Exception e){
			e.getMessage();
		}
		
	}
	
	/**
	 * Only the exact string bold selects the bold face; anything else, including an empty string,
	 * gives the default.
	 */
	private Typeface parseStyle(String style) {
		if(style.equals("bold")) return android.graphics.Typeface.DEFAULT_BOLD;
		return android.graphics.Typeface.DEFAULT;
	}

	/**
	 * First, #NOW is replaced with the current date as formatted by Library. Then the text with
	 * spaces removed is tried as a string resource name, and if that resource exists its value
	 * replaces the whole text. Example: "Hello World" becomes the HelloWorld resource when one is
	 * defined.
	 */
	String parseText(String input){
		String result = input;
		result = result.replace("#NOW", Library.convertRawDateToReadableDate(Calendar.getInstance().getTime(), false, _activity));
		String tag = result.replace(" ", "");
		int id = _activity.getResources().getIdentifier(_activity.getPackageName() + ":string/" + tag, null, null);
		if(id != 0){
			result = _activity.getString(id);
		}
		return result;
	}
	
    /**
     * Unlike the label handler, only drawable resources are used; an image with no matching
     * resource leaves the view empty. The FIT_XY scale type is replaced right after by the one
     * from imageMode.
     */
    private void handleImage(JSONObject viewJO){
		
		try{
			int x = viewJO.getInt("x");
			int y = viewJO.getInt("y");
			int w = viewJO.getInt("w");
			int h = viewJO.getInt("h");
			
			int resultCoo[] = adaptCoordinateToScreen(x, y);
			int resultDim[] = adaptCoordinateToScreen(w, h);

			ImageView imageView = new ImageView(_activity);
			String name = viewJO.getString("name");
			imageView.setId(Math.abs(name.hashCode()));
			viewName.add(name);
			AbsoluteLayout.LayoutParams ablp = new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]);
			imageView.setLayoutParams(ablp);
			imageView.setScaleType(ScaleType.FIT_XY);
			absoluteLayout.addView(imageView);
			imageView.setScaleType(parseScaleImage(viewJO.getInt("imageMode")));
			String image = viewJO.getString("image");
			image = image.replace(".png", "");
			int id = _activity.getResources().getIdentifier(_activity.getPackageName() + ":drawable/" + image, null, null);
			if(id > 0) imageView.setImageResource(id);
			
		}catch(Exception e){
			e.getMessage();
		}
		
	}
    
    /**
     * imageMode codes: 1 stretches to fill, 2 crops to fill, 3 fits at the start, and 0 or any
     * other value fits inside, centred.
     */
    private ScaleType parseScaleImage(int i) {
    	switch (i) {
    	  case 1: return ScaleType.FIT_XY;
    	  case 2: return ScaleType.CENTER_CROP;
    	  case 3: return ScaleType.FIT_START;
    	  case 0:
    	  default: return ScaleType.CENTER_INSIDE;
    	}
	}

	/**
	 * The rating view is built only on API level 12 or later and on displays that aren't low
	 * density; otherwise nothing is added. The local densityDpi comes from the real display
	 * metrics, not from the field.
	 */
	private void handleRating(JSONObject viewJO){
		
    	try{
			if(Build.VERSION.SDK_INT >= 12){
	    		
	    		DisplayMetrics metrics = new DisplayMetrics();
	    		_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    		double densityDpi = metrics.densityDpi;
	    		
	    		if(densityDpi != DisplayMetrics.DENSITY_LOW){
	    			
		    		int x = viewJO.getInt("x");
					int y = viewJO.getInt("y");
					int w = viewJO.getInt("w");
					int h = viewJO.getInt("h");
					
					int resultCoo[] = adaptCoordinateToScreen(x, y);
					int resultDim[] = adaptCoordinateToScreen(w, h);
	    			
		    		LinearLayout linlayRating = new LinearLayout(_activity);
	        		AbsoluteLayout.LayoutParams ablp = new AbsoluteLayout.LayoutParams(resultDim[0], resultDim[1], resultCoo[0], resultCoo[1]);
	        		linlayRating.setLayoutParams(ablp);
	        		linlayRating.setGravity(Gravity.CENTER_HORIZONTAL);
	        		
					RatingBar ratingBar = new RatingBar(_activity);
					if(densityDpi == DisplayMetrics.DENSITY_LOW)
						try{
							ratingBar.setScaleX(0.7f);
							ratingBar.setScaleY(0.7f);
						}
						catch(NoSuchMethodError e){
		
						}
					String name = viewJO.getString("name");
					ratingBar.setId(Math.abs(name.hashCode()));
					viewName.add(name);
					// value supplies both the star count and the maximum, parsed as an integer; a
					// non-numeric value throws before anything has been added to the layout.
					ratingBar.setNumStars(Integer.parseInt(viewJO.getString("value")));
					ratingBar.setMax(Integer.parseInt(viewJO.getString("value")));
					
					// The bar keeps its natural width and is centred horizontally inside a wrapper
					// that takes the scaled bounds.
					LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
					ratingBar.setLayoutParams(wlp);
					
					linlayRating.addView(ratingBar);
					absoluteLayout.addView(linlayRating);
	    		}
	    	}
		}catch(Exception e){
			e.getMessage();
		}
	}

	/**
	 * Unrecognised values, including an empty string, fall back to top-left, the same as "left".
	 */
	private int parseGravity(String gravity){
		if(gravity.equals("center")) return Gravity.CENTER;
		else if(gravity.equals("left"))
			return (Gravity.TOP|Gravity.LEFT);
		else if(gravity.equals("right"))
			return Gravity.RIGHT;
		else if(gravity.equals("right|CenterVertical"))
			return (Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		return (Gravity.TOP|Gravity.LEFT);
	}

}
