// Stand-in for the Facebook Audience Network ads API (com.facebook.ads), written from the app's calls: called members only; no ad is ever filled.
package com.facebook.ads;

/** Reason a load failed; the stand-in only reports "no fill". */
public class AdError {
    public static final int NO_FILL_ERROR_CODE = 1001;

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
