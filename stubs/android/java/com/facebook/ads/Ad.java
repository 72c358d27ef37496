// Stand-in for the Facebook Audience Network ads API (com.facebook.ads), written from the app's calls: called members only; no ad is ever filled.
package com.facebook.ads;

/** An ad as handed to listener callbacks. */
public interface Ad {
}
