package com.calrilin.googleplaygames;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the results of this plugin to the Unity object "MFGooglePlayGames".
 */
class UnityCallbacks
{
	private static final String UNITY_OBJECT = "MFGooglePlayGames";

	/**
	 * An empty string tells Unity the load failed or the player is not connected.
	 */
	static void onLoadAchievements(JSONArray achievements)
	{
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnLoadAchievements", achievements == null ? "" : achievements.toString());
	}

	static void onUpdateAchievement(String achievementId, boolean success)
	{
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnUpdateAchievement", "{\"ID\":" + JSONObject.quote(achievementId) + ",\"Success\":" + success + "}");
	}

	static void onSignedOut()
	{
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnSignedOut", "");
	}
}
