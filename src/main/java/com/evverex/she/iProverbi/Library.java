/*
 * Static helpers shared by the app's screens: display size and orientation, raw-resource text,
 * colour and date formatting, a per-install id kept in ConfigurationPreferences, zlib compression,
 * a file's MD5, zip extraction, alerts and Base64. The methods stand alone except readAll, which
 * the resource, decompression, MD5 and unzip paths all use to drain a stream into memory. The
 * class keeps no state of its own; the install id lives in the preferences singleton.
 */
package com.evverex.she.iProverbi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Library {

	/**
	 * Dimensioni del display {larghezza, altezza}
	 */
	public static int[] getScreenSize(Activity act) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The metrics come from the default display, so the pair follows the current orientation
		// rather than a fixed portrait size.
		act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return new int[]{metrics.widthPixels, metrics.heightPixels};
	}

	public static String readTxtFromResources(int id, Context ctx) throws Exception {
		InputStream input = ctx.getResources().openRawResource(id);
		try {
			// The whole resource is decoded as UTF-8 at once; the finally closes the stream even
			// when reading or decoding throws.
			return new String(readAll(input), "UTF-8");
		} finally {
			input.close();
		}
	}

	private static byte[] readAll(InputStream input) throws Exception {
		// Reads in 10000-byte chunks until read returns -1. On a ZipInputStream that is the end of
		// the current entry, which lets unzip write one file per entry.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
		byte[] buffer = new byte[10000];
		int count;
		while((count = input.read(buffer)) != -1) baos.write(buffer, 0, count);
		return baos.toByteArray();
	}

	/**
	 * "#RRGGBB" o "#AARRGGBB" in ARGB, opaco se manca l'alpha
	 */
	public static long convertColorStringToLong(String color) {
		long value = Long.parseLong(color.replace("#", ""), 16);
		// Example: "#FF8800" parses to 0xFF8800 and, having six digits, gets alpha 0xFF, giving
		// 0xFFFF8800; "#80FF8800" has eight digits and keeps its 0x80. The long literal keeps the
		// OR from sign-extending into the upper 32 bits.
		if(color.replace("#", "").length() <= 6) value |= 0xFF000000L;
		return value;
	}

	public static String convertRawDateToReadableDate(Date date, boolean withTime, Activity act) {
		// Both patterns come from the device's locale and 12/24-hour setting, so the text differs
		// between devices.
		String result = android.text.format.DateFormat.getDateFormat(act).format(date);
		if(withTime) result += " " + android.text.format.DateFormat.getTimeFormat(act).format(date);
		return result;
	}

	public static String convertRawDateToISODate(Date date) {
		// Uses the JVM's default time zone and appends no zone designator.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	/**
	 * Identificativo casuale generato alla prima chiamata e salvato nelle preferenze
	 */
	public static synchronized String uniqueIdentifierForInstall() {
		// synchronized so two first calls cannot each generate and store a different UUID; later
		// calls return the stored value unchanged.
		String uid = ConfigurationPreferences.getMe().getUniqueIdentifier();
		if(uid == null) {
			uid = UUID.randomUUID().toString();
			ConfigurationPreferences.getMe().setUniqueIdentifier(uid);
		}
		return uid;
	}

	public static byte[] compressData(byte[] data) {
		try {
			// Sized a little above the input as a first guess; the buffer grows if the deflated
			// output is larger.
			ByteArrayOutputStream baos = new ByteArrayOutputStream(data.length + 64);
			DeflaterOutputStream output = new DeflaterOutputStream(baos);
			output.write(data);
			// close finishes the deflate stream and writes its trailer, so baos must be read after
			// it. Any exception yields null instead of a throw.
			output.close();
			return baos.toByteArray();
		} catch(Exception e) {
			return null;
		}
	}

	public static byte[] decompressData(byte[] data) throws Exception {
		// Inverse of compressData: it expects the zlib format that DeflaterOutputStream writes and
		// throws on other data.
		return readAll(new InflaterInputStream(new ByteArrayInputStream(data)));
	}

	/**
	 * MD5 esadecimale minuscolo, "" se il file non si legge
	 */
	public static String md5File(File file) {
		try {
			InputStream input = new FileInputStream(file);
			byte[] digest = MessageDigest.getInstance("MD5").digest(readAll(input));
			input.close();
			StringBuilder result = new StringBuilder();
			// %02x prints two digits even for a negative byte, so the 16-byte digest always gives
			// 32 characters.
			for(byte b : digest) result.append(String.format("%02x", b));
			return result.toString();
		} catch(Exception e) {
			return "";
		}
	}

	public static void unzip(Activity act, String zipPath, String dir) throws Exception {
		ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
		ZipEntry entry;
		while((entry = zip.getNextEntry()) != null) {
			File file = new File(dir, entry.getName());
			// Canonical paths resolve .. and links, so an entry such as ../x lands outside dir and
			// aborts the whole extraction. The appended separator stops a sibling such as dir2
			// from passing as inside dir.
			if(!file.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
				throw new Exception("Zip entry outside " + dir + ": " + entry.getName());
			}
			if(entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parents are created here because an archive may list a file without a separate entry
			// for its folder.
			file.getParentFile().mkdirs();
			FileOutputStream output = new FileOutputStream(file);
			// readAll stops at the end of this entry; the next getNextEntry moves on to the
			// following one.
			output.write(readAll(zip));
			output.close();
		}
		zip.close();
	}

	/**
	 * 1 in landscape, altrimenti 0
	 */
	public static int getOrientation(Activity act) {
		return act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
	}

	public static void securedAlert(Activity act, String message) {
		try {
			// Ok with a null listener only dismisses the dialog; any exception from building or
			// showing it is caught, so the caller carries on.
			new AlertDialog.Builder(act).setMessage(message).setPositiveButton("Ok", null).show();
		} catch(Exception e) {
			e.getMessage();
		}
	}

	public static String encodeToBase64(String text) {
		try {
			// NO_WRAP keeps the output on one line; any exception, including one from a null text,
			// gives null.
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch(Exception e) {
			return null;
		}
	}
}
