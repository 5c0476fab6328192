// Stand-in for Play Games (play-services-games is not served here): the achievements a load returns.
package com.google.android.gms.games.achievement;

import java.util.Iterator;
import java.util.List;

public class AchievementBuffer implements Iterable<Achievement>
{
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements)
    {
        this.achievements = achievements;
    }

    @Override
    public Iterator<Achievement> iterator()
    {
        return achievements.iterator();
    }

    public void release()
    {
        achievements.clear();
    }
}
