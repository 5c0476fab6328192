// Stand-in for Play Games (play-services-games is not served here): result codes of its screens.
package com.google.android.gms.games;

public final class GamesActivityResultCodes
{
    public static final int RESULT_RECONNECT_REQUIRED = 10001;
    public static final int RESULT_SIGN_IN_FAILED = 10002;

    private GamesActivityResultCodes() {}
}
