// Stand-in for the old ads SDK's ad request; it carries nothing.
package com.google.ads;

public class AdRequest {
}
