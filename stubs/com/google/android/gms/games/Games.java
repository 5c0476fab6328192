// Stand-in for Play Games (play-services-games is not served here): hands out the achievements client,
// which keeps the player's achievements while the app runs.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games
{
    private static Context application;
    private static AchievementsClient achievementsClient;

    private Games() {}

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account)
    {
        if (achievementsClient == null || application != activity.getApplicationContext())
        {
            application = activity.getApplicationContext();
            achievementsClient = new AchievementsClient();
        }
        return achievementsClient;
    }
}
