package com.google.android.gms.games.achievement;

import java.util.List;

/** Stand-in for the Play Games achievement buffer: a snapshot taken at load time. */
public class AchievementBuffer {
    private List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public int getCount() {
        return achievements.size();
    }

    public Achievement get(int index) {
        return achievements.get(index);
    }

    public void release() {
        achievements = java.util.Collections.emptyList();
    }
}
