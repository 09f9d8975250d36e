/*
 * Calls the FlashAccess, Downloader and C2DMReceiver helpers directly, outside any screen. The
 * FlashAccess test walks one cache directory through save, load, list, delete, blacklist and
 * empty; the Downloader test sends a store request through the local servers from startServers;
 * the C2DM test only inspects the service intent that unRegister starts.
 */
package com.evverex.she.iProverbi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import servers.AppServers;

/** The public helpers, called after their documented set-up. */
public class HelpersTest extends AppTestBase {
	@Test
	public void flashAccessKeepsFilesAndBlacklistInItsCacheDir() {
		// The constructor runs only for its effect of pointing FlashAccess's static methods at
		// this activity's storage.
		new FlashAccess(Robolectric.setupActivity(Activity.class));
		String dir = FlashAccess.getDefaultUserStorageFile();
		assertTrue(dir.endsWith("/Cache/"));
		FlashAccess.txtSaver("ciao", "a.txt");
		// Saving null text writes no file, as the isFileExist check below shows.
		FlashAccess.txtSaver(null, "none.txt");
		FlashAccess.byteArraySaver(new byte[]{1, 2}, "b.bin");
		assertTrue(FlashAccess.isFileExist("a.txt"));
		assertFalse(FlashAccess.isFileExist("none.txt"));
		assertEquals("ciao", FlashAccess.txtLoader(dir + "a.txt"));
		// A missing file loads as null rather than throwing.
		assertNull(FlashAccess.txtLoader(dir + "missing.txt"));
		String[] files = FlashAccess.fileList();
		Arrays.sort(files);
		assertArrayEquals(new String[]{"a.txt", "b.bin"}, files);
		FlashAccess.deleteFile("a.txt");
		assertFalse(FlashAccess.isFileExist("a.txt"));

		assertFalse(FlashAccess.isBlacklisted("x.png"));
		FlashAccess.addToBlackList("x.png");
		assertTrue(FlashAccess.isBlacklisted("x.png"));
		// Blacklist lookups are case-sensitive.
		assertFalse(FlashAccess.isBlacklisted("X.png"));

		FlashAccess.createDir("sub/deeper");
		// emptyCache removes subdirectories as well as files and also clears the blacklist.
		FlashAccess.emptyCache();
		assertEquals(0, FlashAccess.fileList().length);
		assertFalse(FlashAccess.isBlacklisted("x.png"));
	}

	@Test
	public void generateJsonReturnsTheStoreReply() throws Exception {
		AppServers servers = startServers();
		try {
			// generateJson reads these statics, so they must be set before the call.
			Downloader._activity = Robolectric.setupActivity(Activity.class);
			Downloader._uid = "uid-1";
			JSONObject reply = new JSONObject(Downloader.generateJson("http://store.example/bee/0/store.php", "com.evverex.she.iProverbi"));
			assertEquals("0", reply.getString("default"));
			assertTrue(reply.getJSONArray("dbs").getJSONObject(0).getString("md5").matches("[0-9a-f]{32}"));
			// requestString keeps the body of the last request, which carries the uid.
			assertEquals("uid-1", new JSONObject(Downloader.requestString).getString("uid"));
		} finally {
			servers.stop();
		}
	}

	@Test
	public void unRegisterAsksC2dmToForgetTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		C2DMReceiver.unRegister(app);
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", sent.getAction());
		assertNotNull(sent.getParcelableExtra("app"));
	}
}
