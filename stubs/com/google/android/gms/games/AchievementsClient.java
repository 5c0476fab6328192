// Stand-in for Play Games (play-services-games is not served here): the player's achievements, first
// defined by achievements.csv beside this file. Results come back as Tasks, as the real client's do;
// an unknown ID, or steps on a standard achievement, fails the task.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AchievementsClient
{
    /**
     * Kept only in memory here, whereas the real service keeps progress on its servers.
     */
    private final Map<String, Achievement> achievements = new LinkedHashMap<>();

    AchievementsClient()
    {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(AchievementsClient.class.getResourceAsStream("achievements.csv"), "UTF-8")))
        {
            for (String line; (line = in.readLine()) != null; )
            {
                if (line.startsWith("#") || line.trim().isEmpty())
                    continue;
                String[] f = line.split(",");
                achievements.put(f[0], new Achievement(f[0], f[1].equals("incremental") ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                    Integer.parseInt(f[2]), Long.parseLong(f[3]), f[4].equals("hidden") ? Achievement.STATE_HIDDEN : Achievement.STATE_REVEALED, 0));
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException("achievements.csv unreadable", e);
        }
    }

    /**
     * Ignores forceReload and always answers from memory with a copied list, so releasing the
     * buffer leaves the client's achievements intact; the real client may load from the network.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload)
    {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(achievements.values()))));
    }

    /**
     * Like the other calls here, this completes before it returns; the real client's Immediate
     * calls finish only after the server answers.
     */
    public Task<Void> revealImmediate(String achievementId)
    {
        Achievement a = achievements.get(achievementId);
        if (a == null)
            return Tasks.forException(new IllegalArgumentException("Unknown achievement " + achievementId));
        if (a.getState() == Achievement.STATE_HIDDEN)
            update(a, Achievement.STATE_REVEALED, a.getCurrentSteps());
        return Tasks.forResult(null);
    }

    public Task<Void> unlockImmediate(String achievementId)
    {
        Achievement a = achievements.get(achievementId);
        if (a == null)
            return Tasks.forException(new IllegalArgumentException("Unknown achievement " + achievementId));
        update(a, Achievement.STATE_UNLOCKED, a.getTotalSteps());
        return Tasks.forResult(null);
    }

    public Task<Boolean> setStepsImmediate(String achievementId, int numSteps)
    {
        Achievement a = achievements.get(achievementId);
        return a == null ? moveSteps(null, 0) : moveSteps(a, Math.max(a.getCurrentSteps(), numSteps));
    }

    public Task<Boolean> incrementImmediate(String achievementId, int numSteps)
    {
        Achievement a = achievements.get(achievementId);
        return a == null ? moveSteps(null, 0) : moveSteps(a, a.getCurrentSteps() + numSteps);
    }

    public Task<Intent> getAchievementsIntent()
    {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    /** Moves an incremental achievement's steps up to its total, unlocking it there; answers whether it was unlocked now. */
    private Task<Boolean> moveSteps(Achievement a, int steps)
    {
        if (a == null || a.getType() != Achievement.TYPE_INCREMENTAL)
            return Tasks.forException(new IllegalArgumentException("Not an incremental achievement"));
        steps = Math.min(steps, a.getTotalSteps());
        boolean unlocked = steps == a.getTotalSteps() && a.getState() != Achievement.STATE_UNLOCKED;
        update(a, unlocked ? Achievement.STATE_UNLOCKED : a.getState(), steps);
        return Tasks.forResult(unlocked);
    }

    private void update(Achievement a, int state, int steps)
    {
        achievements.put(a.getAchievementId(), new Achievement(a.getAchievementId(), a.getType(), a.getTotalSteps(), a.getXpValue(), state, steps));
    }
}
