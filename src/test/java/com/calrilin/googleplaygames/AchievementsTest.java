/*
 * Tests the Achievements bridge through the messages it sends the Unity object MFGooglePlayGames,
 * read back from the log by UnityHost. load calls Achievements.load, idles, and parses the last
 * message as the JSON array Unity gets, so other tests can check state after an update. Each
 * update answers with one OnUpdateAchievement message, without any idling.
 */
package com.calrilin.googleplaygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.calrilin.UnityHost;
import com.calrilin.unityplayer.MFUnityPlayerActivity;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AchievementsTest
{
    /**
     * These prefixes match how UnityHost.messages renders an entry: object, dot, method, colon and
     * a space.
     */
    private static final String LOADED = "MFGooglePlayGames.OnLoadAchievements: ";
    private static final String UPDATED = "MFGooglePlayGames.OnUpdateAchievement: ";
    private MFUnityPlayerActivity activity;

    @Before
    public void setUp()
    {
        activity = UnityHost.start();
    }

    private static String updated(String id, boolean success)
    {
        // Matches what JSONObject.quote produces only for ids it leaves unescaped, such as the
        // plain ids used here.
        return UPDATED + "{\"ID\":\"" + id + "\",\"Success\":" + success + "}";
    }

    /** Loads the achievements as Unity gets them, keyed by their order in the stand-in's data. */
    private static JSONArray load() throws Exception
    {
        Achievements.load();
        UnityHost.idle();
        List<String> messages = UnityHost.messages();
        // A failed load sends an empty payload, which still passes the prefix check but makes the
        // JSONArray constructor throw.
        String last = messages.get(messages.size() - 1);
        assertTrue(last, last.startsWith(LOADED));
        return new JSONArray(last.substring(LOADED.length()));
    }

    @Test
    public void loadSendsTheAchievementsAsJson() throws Exception
    {
        JSONArray achievements = load();
        // Three entries in a fixed order. first_win is at index 0 with State 1 and type 0, which
        // has no step fields. Index 1 has State 2. collector is at index 2, with type 1 carrying
        // CurrentSteps and TotalSteps.
        assertEquals(3, achievements.length());
        JSONObject firstWin = achievements.getJSONObject(0);
        assertEquals("first_win", firstWin.getString("ID"));
        assertEquals(1, firstWin.getInt("State"));
        assertEquals(50, firstWin.getLong("XP"));
        assertEquals(0, firstWin.getInt("Type"));
        assertFalse(firstWin.has("TotalSteps"));
        assertEquals(2, achievements.getJSONObject(1).getInt("State"));
        JSONObject collector = achievements.getJSONObject(2);
        assertEquals(1, collector.getInt("Type"));
        assertEquals(0, collector.getInt("CurrentSteps"));
        assertEquals(10, collector.getInt("TotalSteps"));
    }

    @Test
    public void revealAndUnlockReportSuccess() throws Exception
    {
        // After reveal("secret_room") the State at index 1 goes from 2 to 1, and after unlock
        // first_win goes from 1 to 0.
        Achievements.reveal("secret_room");
        Achievements.unlock("first_win");
        assertEquals(Arrays.asList(updated("secret_room", true), updated("first_win", true)), UnityHost.messages());
        JSONArray achievements = load();
        assertEquals(0, achievements.getJSONObject(0).getInt("State"));
        assertEquals(1, achievements.getJSONObject(1).getInt("State"));
    }

    @Test
    public void setAndIncrementMoveTheStepsUpToTheTotal() throws Exception
    {
        // set gives 4 steps and increment adds 3, for 7 of 10 with State still 1. Adding another 5
        // would make 12, but the count stops at the total of 10 and State turns 0.
        Achievements.set("collector", 4);
        Achievements.increment("collector", 3);
        assertEquals(Arrays.asList(updated("collector", true), updated("collector", true)), UnityHost.messages());
        JSONObject collector = load().getJSONObject(2);
        assertEquals(7, collector.getInt("CurrentSteps"));
        assertEquals(1, collector.getInt("State"));

        Achievements.increment("collector", 5);
        collector = load().getJSONObject(2);
        assertEquals(10, collector.getInt("CurrentSteps"));
        assertEquals(0, collector.getInt("State"));
    }

    @Test
    public void achievementsScreenIsStartedForResultAndALostSignInTellsUnity()
    {
        Achievements.showUI();
        UnityHost.idle();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // Only the result for this request code, 26875, is handled as the achievements screen's
        // result.
        assertEquals(26875, screen.requestCode);

        // A result with another request code (1) is ignored: no message is sent and the player
        // stays connected.
        activity.onActivityResult(1, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertTrue(UnityHost.messages().isEmpty());
        assertTrue(API.isConnected());

        // The same result for the screen's own request signs the player out and tells Unity with
        // an empty OnSignedOut.
        shadowOf(activity).receiveResult(screen.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertEquals(Arrays.asList("MFGooglePlayGames.OnSignedOut: "), UnityHost.messages());
        assertFalse(API.isConnected());
    }

    @Test
    public void notConnectedAnswersNullOrFalseAndRevealNothing()
    {
        // After sign-out, load sends an empty payload and reveal sends nothing. unlock answers
        // false, and showUI starts no screen.
        API.disconnect();
        Achievements.load();
        Achievements.reveal("secret_room");
        Achievements.unlock("first_win");
        Achievements.showUI();
        UnityHost.idle();
        assertEquals(Arrays.asList(LOADED, updated("first_win", false)), UnityHost.messages());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void stepsOfZeroOrLessAnswerFalseWithoutReachingTheService() throws Exception
    {
        // Steps of 0 and -2 are rejected before any change: both answer false and the count stays
        // at 0.
        Achievements.set("collector", 0);
        Achievements.increment("collector", -2);
        assertEquals(Arrays.asList(updated("collector", false), updated("collector", false)), UnityHost.messages());
        assertEquals(0, load().getJSONObject(2).getInt("CurrentSteps"));
    }

    @Test
    public void failedTaskAnswersFalse()
    {
        // An unknown id, and an increment of first_win (a type 0 entry), both fail in the task and
        // answer false.
        Achievements.unlock("no_such_achievement");
        Achievements.increment("first_win", 1);
        assertEquals(Arrays.asList(updated("no_such_achievement", false), updated("first_win", false)), UnityHost.messages());
    }
}
