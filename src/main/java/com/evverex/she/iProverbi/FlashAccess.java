/*
 * Stores and retrieves app files on external storage, mostly in a per-package Cache folder whose
 * path getDefaultUserStorageFile builds and creates on each call. The savers write bytes or text
 * into that folder, the loaders read bitmaps or text back, and emptyCache and deleteFile remove
 * entries. A JSON array file in the same folder holds blacklisted names: txtLoader reads it, and
 * txtSaver rewrites it whole on each addition. The Activity is held in a static field, so the
 * constructor must run before any method that builds the storage path. I/O errors are swallowed,
 * so callers see failure only as a null result or a missing file.
 */
package com.evverex.she.iProverbi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;

import org.json.JSONArray;
import org.json.JSONException;

public class FlashAccess {
	/**
	 * Shared by all static methods; getDefaultUserStorageFile dereferences it to read the package
	 * name, so it must be set before any storage call.
	 */
	private static Activity _activity;
	public FlashAccess(Activity activity)
	{
		_activity = activity;
	}
	
	/**
	 * name is resolved relative to the Cache folder; the result is also false when building the
	 * path throws.
	 */
	public static boolean isFileExist(String name){
    	File root = new File(getDefaultUserStorageFile());
    	try {			
	        File gpxfile = new File(root, name);
	        return gpxfile.exists();
    	}catch(Exception e){}
    	return false;
	}
	
	/**
	 * Writes into an EvveRex/tmp folder under the external storage root rather than the Cache
	 * folder, creating the folders first; a file with the same name is overwritten, and any
	 * failure leaves no trace.
	 */
	public static void byteArraySaverTmp(byte[] byteArray,String fileName)
	{
		try {
            File sdCard = Environment.getExternalStorageDirectory();
            String path = sdCard + "/EvveRex/tmp/";
            File root = new File(path);
            root.mkdirs();
            
            FileOutputStream fileOutputStream = new FileOutputStream(root.toString() +"/"+ fileName);
            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
            
            bos.write(byteArray);
            
            bos.flush();
            bos.close();
            
        } catch(Exception e)
        {
        	
        }
	}
	
	/**
	 * Writes only when the Cache folder reports itself writable; otherwise it returns without
	 * writing or signalling anything.
	 */
	public static void byteArraySaver(byte[] byteArray, String fileName){
		
		try {
            File root = new File(getDefaultUserStorageFile()); 
            if(root.canWrite()){
            	
            	FileOutputStream fileOutputStream = new FileOutputStream(root.toString() +"/"+ fileName);
	            BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
	            
	            bos.write(byteArray);
	            
	            bos.flush();
	            bos.close();
            }
        } catch(Exception e)
        {
        	
        }
	}
	
	/**
	 * A null text returns at once, so an existing file keeps its content rather than being
	 * emptied.
	 */
	public static void txtSaver(String txt, String filename){
		if(txt == null) return;
	    try {
	        File root = new File(getDefaultUserStorageFile());
	        if(root.canWrite()){
	        	
	            File gpxfile = new File(root, filename);
	            FileWriter gpxwriter = new FileWriter(gpxfile);
	            BufferedWriter out = new BufferedWriter(gpxwriter);
	            out.write(txt);
	            out.close();
	        }
	    } catch(Exception e) {
	    	
	    }
	}
	
    /**
     * path is appended directly to the Cache folder path, which already ends in a slash, so "img"
     * gives .../Cache/img.
     */
    public static void createDir(String path)
    {
    	String sdCard = getDefaultUserStorageFile();
    	File dir = new File (sdCard + path);
    	dir.mkdirs();
    }
    
    /**
     * Returns true only for a mounted, writable medium; read-only and every other state give
     * false.
     */
    public static boolean checkSDCard() {
    	boolean mExternalStorageWriteable = false;
    	String state = Environment.getExternalStorageState();
    	
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    	    //We can read and write the media
    		mExternalStorageWriteable = true;
    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
    	    // Only we can read the media
    		mExternalStorageWriteable = false;
    	} else {
    		mExternalStorageWriteable = false;
    	}
    	return mExternalStorageWriteable;
    }
    
    /**
     * fileName is relative to the Cache folder; the result is null when the file is missing or
     * can't be decoded, and also when decoding runs out of memory.
     */
    public static Bitmap bitmapLoader(String fileName){
    	Bitmap bitmap = null;
    	
    	try{
    		bitmap = BitmapFactory.decodeFile(getDefaultUserStorageFile() +"/"+ fileName);
    	}catch(OutOfMemoryError e){
    		
    	}
	    	
    	return bitmap;
    }
    
    /**
     * Unlike the other loaders, fileName here is a full path. The file is copied in 10000-byte
     * chunks into a byte buffer, which is then converted with the platform default charset; any
     * failure, such as a missing file, gives null.
     */
    public static String txtLoader(String fileName){
    	
    	try{
    	      BufferedInputStream reader = new BufferedInputStream(
    	              new FileInputStream(new File(fileName)));
    	      ByteArrayOutputStream byteStream = new ByteArrayOutputStream(10000);

    	      byte [] buffer = new byte[10000];
    	      int num;
    	      for(;;){
    	        num = reader.read(buffer, 0, 10000);
    	        if(num == -1) break;
    	        byteStream.write(buffer, 0, num);
    	      }
    	      return byteStream.toString();
    		
    	}catch(Exception e){
    		
    	}
        
    return null;
    }
    
    public static void emptyCache(){
    	emptyCache(getDefaultUserStorageFile());
    }
    
    /**
     * Depth first: files are deleted, subfolders are emptied by recursion with a trailing slash
     * added, then the folder itself is removed. path must end in a slash because children are
     * joined by plain concatenation. With no argument it removes the Cache folder itself, which
     * the next getDefaultUserStorageFile call recreates.
     */
    public static void emptyCache(String path){
    	
        File dir = new File(path);
        if(dir.isDirectory()){
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++){
	        	
	        	File _file = new File(path+children[i]);
	    		if(_file.isDirectory()){
	    			emptyCache(path+children[i]+"/");
	    		}else{
	    			
	    			_file.delete();
	    		}
	        }
        }
        if(dir.exists()) dir.delete();
    }
    
    public static String[] fileList(){
    	File dir = new File(getDefaultUserStorageFile());
    	String[] list = dir.list();
    	return list;
    }
    
    public static void deleteFile(String name){
    	File f = new File(getDefaultUserStorageFile() + name);
    	f.delete();
    }
    
    /**
     * Builds <external storage>/Android/data/<package>/Cache/ with every space in the whole string
     * removed, creates it if needed, and returns it with a trailing slash, which the other methods
     * rely on when appending names.
     */
    public static String getDefaultUserStorageFile(){
        File sdCard = Environment.getExternalStorageDirectory();
        String path = (sdCard + "/Android/data/"+ _activity.getPackageName()+ "/Cache/").replaceAll(" ", "");
        File path_file = new File(path);
        path_file.mkdirs();
        
        return path;
    }
    
    /**
     * Appends without checking for duplicates, so the same name can appear more than once; a
     * stored list that isn't valid JSON makes the JSONArray constructor throw, and the name is not
     * recorded.
     */
    public static void addToBlackList(String fileName){
    	// txtSaver writes into the storage directory, so read from there too
    	String blackList = FlashAccess.txtLoader(getDefaultUserStorageFile() + "blacklist.json");
    	JSONArray blackListJson;
		try {
			if(blackList == null)
				blackListJson = new JSONArray();
			else
				blackListJson = new JSONArray(blackList);
			blackListJson.put(fileName);
			FlashAccess.txtSaver(blackListJson.toString(),"blacklist.json");
		} catch (JSONException e) {

		}
    }
    
    public static boolean isBlacklisted(String fileName){
    	String blackList = FlashAccess.txtLoader(getDefaultUserStorageFile() + "blacklist.json");
    	JSONArray blackListJson;
    	
		try {
			if(blackList == null)
				blackListJson = new JSONArray();
			else
				blackListJson = new JSONArray(blackList);
			// Only exact, case-sensitive matches count; a missing or malformed list means nothing
			// is blacklisted.
			for(int i=0; i<blackListJson.length(); i++){
				if(blackListJson.getString(i).compareTo(fileName) == 0) return true;
			}
		} catch (JSONException e) {

		}
		return false;
    }
}
