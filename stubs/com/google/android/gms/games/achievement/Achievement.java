// Stand-in for Play Games (play-services-games is not served here): the state of one achievement.
package com.google.android.gms.games.achievement;

public class Achievement
{
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;
    public static final int STATE_HIDDEN = 2;

    private final String achievementId;
    private final int type;
    private final int totalSteps;
    private final long xpValue;
    private final int state;
    private final int currentSteps;

    /**
     * This is a class with a public constructor here; the real Achievement is an interface whose
     * objects only the library creates.
     */
    public Achievement(String achievementId, int type, int totalSteps, long xpValue, int state, int currentSteps)
    {
        this.achievementId = achievementId;
        this.type = type;
        this.totalSteps = totalSteps;
        this.xpValue = xpValue;
        this.state = state;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId()
    {
        return achievementId;
    }

    public int getType()
    {
        return type;
    }

    public int getTotalSteps()
    {
        return totalSteps;
    }

    public long getXpValue()
    {
        return xpValue;
    }

    public int getState()
    {
        return state;
    }

    public int getCurrentSteps()
    {
        return currentSteps;
    }
}
