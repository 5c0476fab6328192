package com.calrilin.googleplaygames;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.unity3d.player.UnityPlayer;

/**
 * Play Games connection state, taken from the Google Sign-In account of the current activity.
 * Named in the manifest as a proxy of MFUnityPlayerActivity, so activity results reach it.
 */
public class API
{
	public static boolean isConnected()
	{
		return getSignedAccount() != null;
	}

	public static GoogleSignInAccount getSignedAccount()
	{
		return GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity);
	}

	public static void disconnect()
	{
		GoogleSignIn.getClient(UnityPlayer.currentActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Achievements.onMainActivityResult(requestCode, resultCode, data);
	}
}
