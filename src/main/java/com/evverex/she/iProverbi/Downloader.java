/*
 * Static blocking HTTP helpers. rpc posts a compressed JSON body and returns the reply as a
 * string, inflating it when the server marks it deflate. generateJson builds the
 * device-description request and sends it through rpc. get reads a URL fully into a string, and
 * getAndSave streams a URL or gallery content URI into a file. Failures return null rather than
 * throwing, and handleError reads the start of the HTTP error body.
 */
package com.evverex.she.iProverbi;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Downloader {
	
	/**
	 * Holds the body of the last request built by generateJson.
	 */
	public static String requestString;
	/**
	 * generateJson reads the display size through this activity. If it is still null, the
	 * resulting exception is swallowed and generateJson returns null.
	 */
	public static Activity _activity;
	public static String _uid;
	
	public static String generateJson(final String server,final String packageName) {
		String s=null;
		try {
			final JSONObject result=new JSONObject();
			final Date now=new Date();
			// Seeding with the current time and drawing below 9 yields a server label from "s0" to
			// "s8".
			final int _server=new Random(now.getTime()).nextInt(9);
			result.put("sv", "s"+_server);
			result.put("buy", new JSONArray());
			result.put("app", packageName);
			final JSONArray dbs=new JSONArray();
			JSONObject dbs1=new JSONObject();
			dbs1.put("md5","");
			dbs1.put("name","");
			dbs1.put("url","");
			dbs.put(dbs1);
			result.put("dbs", dbs);
			JSONObject tmp=new JSONObject();
			Display display = ((WindowManager) _activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			tmp.put("scale","1");
			tmp.put("width",""+display.getWidth());
			tmp.put("height",""+display.getHeight());
			result.put("screen", tmp);
			result.put("xs", "1");
			result.put("v", "1");
			result.put("mo", Build.MODEL);
			result.put("so", Build.VERSION.RELEASE);
			result.put("default","0");
			result.put("av", "1");
			result.put("dba","");
			result.put("uid",_uid);
			result.put("ll","it");
			result.put("local_id",new JSONArray());
			result.put("tabs","");
			result.put("msgs",new JSONArray());
			result.put("platform", "android");
			requestString=result.toString();
			s=rpc(server,requestString);
		} catch(Exception e) { }
		return s;
		
	}
	
	public static String rpc(String server,String data) {
		String received_result=null;
		// getBytes encodes with the platform default charset, which is UTF-8 on Android.
		byte[] toServer=Library.compressData(data.getBytes()); 
	    try {
			HttpURLConnection connection=(HttpURLConnection) new URL(server).openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Asks for a deflated reply. The branch below inflates only when the response's
			// Content-Encoding is exactly "deflate"; otherwise the bytes are decoded as received.
			connection.addRequestProperty("Accept-Encoding","deflate");
			connection.setConnectTimeout(15000);
			connection.setRequestProperty("Content-Type", "application/json");
			OutputStream output=connection.getOutputStream();
			output.write(toServer);
			InputStream input=connection.getInputStream();
			String contentEncoding=connection.getContentEncoding();
			ByteArrayOutputStream baos=new ByteArrayOutputStream(10000);
			byte tmp_buffer[]=new byte[10000];
			int count=0;
			// read returns -1 at end of stream, which ends the loop.
			while((count=input.read(tmp_buffer,0,tmp_buffer.length))>0) {
				baos.write(tmp_buffer,0,count);
			}
			baos.flush();
			baos.close();
			if(contentEncoding==null)
				received_result=new String(baos.toByteArray());
			else if(contentEncoding.compareTo("deflate")==0)
					received_result=new String(Library.decompressData(baos.toByteArray()));
			else
				received_result=new String(baos.toByteArray());
			input.close();
			output.close();
			return received_result;
		} catch (Exception e) {
			// HttpURLConnection throws from getInputStream on an HTTP error status, so error
			// replies also end here as null.
			return null;
		}
	}
	
	public static JSONObject getAndSave(String url,String filename) {
		// Passes no activity, so a gallery content URI fails in the catch and returns null; plain
		// URLs work.
		return Downloader.getAndSave(url,filename,null);
	}

	/**
	 * Returns an empty JSONObject on success and null on any failure; only whether the result is
	 * null carries information.
	 */
	public static JSONObject getAndSave(String url,String filename,Activity act) {
		InputStream input; HttpURLConnection connection=null; int lenght;
		JSONObject result=new JSONObject();
		FileOutputStream fileOutputStream=null; BufferedOutputStream bos=null;
		try {  
			// URIs from the gallery provider are read through the activity's content resolver
			// instead of over HTTP.
			if(url.startsWith("content://com.google.android.gallery3d")) {
				input=act.getContentResolver().openInputStream(Uri.parse(url));
			} else {
				connection=(HttpURLConnection) new URL(url).openConnection();  
				connection.setDoInput(true);
				input=connection.getInputStream();
			}
			File file=new File(filename);
			// The old file is deleted so createNewFile can succeed; if creation still fails, the
			// thrown exception is mapped to a null result.
			if(file.exists())
				file.delete();
			if(!file.createNewFile()) {
				throw new Exception("Errore nella creazione del file");
			}
		    fileOutputStream=new FileOutputStream(filename);
		    bos=new BufferedOutputStream(fileOutputStream,100000); 
		    byte tmp_buffer[]=new byte[10000]; 
		    while((lenght=input.read(tmp_buffer))>0) { 
		    	bos.write(tmp_buffer,0,lenght);
		    	// Yields after each chunk so other threads get to run during a long download.
		    	Thread.yield();
			    tmp_buffer=new byte[10000];
		    }
		    bos.flush();
		    bos.close();
		    fileOutputStream.flush();
		    fileOutputStream.close();
		    input.close();
		} catch(FileNotFoundException e) {  
		    Log.e("DataManager", "FileNotFoundException"+e.getMessage()); 
		    handleError(connection);
		    result=null; 
		} catch(Exception e) {  
		    Log.e("DataManager", "Exception"+e.getMessage()); 
		    handleError(connection);
		    result=null; 
		} catch(OutOfMemoryError e) {  
		    Log.e("DataManager", "OutOfMemoryError"+e.getMessage()); 
		    handleError(connection);
		    result=null; 
		}
		return result;
	}
	
	/**
	 * Reads until end of stream and decodes with the platform default charset; returns null after
	 * logging on any failure, including an HTTP error status.
	 */
	public static String get(String url) {
		HttpURLConnection connection=null;
		try {  
			connection=(HttpURLConnection)new URL(url).openConnection();
			connection.setDoInput(true);
			InputStream input=connection.getInputStream();
			BufferedInputStream inputB=new BufferedInputStream(input,10000);
			ByteArrayOutputStream byteAOS=new ByteArrayOutputStream(100000);
			BufferedOutputStream byteAOSB=new BufferedOutputStream(byteAOS,100000);
			byte[] data=new byte[16384];
			int nRead;
	        while((nRead=inputB.read(data, 0, data.length))!=-1)
	        	byteAOSB.write(data,0,nRead);
	        byteAOSB.flush();
	        byteAOS.flush();
	        byte[] receivedData=byteAOS.toByteArray();
	        byteAOSB.close();
	        byteAOS.close();
	        inputB.close();
	        input.close();
	        return new String(receivedData);
		} catch(FileNotFoundException e) {  
		    Log.e("DataManager", "FileNotFoundException"+e.getMessage()); 
		    handleError(connection);
		} catch(Exception e) {  
		    Log.e("DataManager", "Exception"+e.getMessage()); 
		    handleError(connection);
		} catch(OutOfMemoryError e) {  
		    Log.e("DataManager", "OutOfMemoryError"+e.getMessage()); 
		    handleError(connection);
		}
		return null;
	}
	
	/**
	 * Reads at most 1024 bytes of the error body into a fixed buffer, so the string also keeps the
	 * trailing zero bytes the read did not fill. Any exception, such as a null connection or a
	 * missing error stream, leaves the result null.
	 */
	private static String handleError(URLConnection connection) {
		String errorS=null;
		try {
			byte[] dd=new byte[1024];
			InputStream error=((HttpURLConnection)connection).getErrorStream();
			error.read(dd);
    		errorS=new String(dd);
		} catch(Exception e2) { }
		return errorS;
	}
}
