// Stand-in for Google Sign-In (sign-in is not rebuilt here): signing out clears the player.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
    private final Context context;

    GoogleSignInClient(Context context)
    {
        this.context = context;
    }

    public Task<Void> signOut()
    {
        GoogleSignIn.preferences(context).edit().putBoolean("signedOut", true).apply();
        return Tasks.forResult(null);
    }
}
