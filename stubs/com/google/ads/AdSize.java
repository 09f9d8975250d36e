// Stand-in for the old ads SDK's banner sizes; only the two constants the app names.
package com.google.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
	public static final AdSize BANNER = new AdSize();
}
