// Stand-in for the old ads SDK's banner sizes; only the two constants the app names, each with
// its height in dp.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize(50);
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
