// Stand-in for Google Sign-In (sign-in is not rebuilt here): the player is signed in
// from the app's start until signed out; the signed-out state is kept in the app's preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn
{
    private GoogleSignIn() {}

    public static GoogleSignInAccount getLastSignedInAccount(Context context)
    {
        return preferences(context).getBoolean("signedOut", false) ? null : new GoogleSignInAccount();
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(activity);
    }

    static SharedPreferences preferences(Context context)
    {
        return context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }
}
