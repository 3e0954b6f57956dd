package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

/**
 * Stand-in for the Play Games achievements client, on the achievements defined in PlayGames.
 * Unknown ids and steps on a standard achievement fail, as the service does.
 */
public class AchievementsClient {
    /** The service's status codes for these two failures. */
    static final int STATUS_ACHIEVEMENT_UNKNOWN = 3001;
    static final int STATUS_ACHIEVEMENT_NOT_INCREMENTAL = 3002;

    AchievementsClient() {}

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        // forceReload is ignored: the buffer always copies this process's map.
        return PlayGames.call(true, () -> new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(PlayGames.achievements.values()))));
    }

    public Task<Void> unlockImmediate(String achievementId) {
        return PlayGames.call(true, () -> {
            Achievement achievement = find(achievementId);
            PlayGames.achievements.put(achievementId, achievement.withProgress(Achievement.STATE_UNLOCKED, achievement.getTotalSteps()));
            return null;
        });
    }

    /** Steps never go back; the result tells whether this call unlocked the achievement. */
    public Task<Boolean> setStepsImmediate(String achievementId, int numSteps) {
        return PlayGames.call(true, () -> {
            Achievement achievement = find(achievementId);
            if (achievement.getType() != Achievement.TYPE_INCREMENTAL) {
                throw PlayGames.failure(STATUS_ACHIEVEMENT_NOT_INCREMENTAL, "Achievement is not incremental: " + achievementId);
            }
            int steps = Math.min(Math.max(achievement.getCurrentSteps(), numSteps), achievement.getTotalSteps());
            boolean unlocked = steps == achievement.getTotalSteps();
            PlayGames.achievements.put(achievementId, achievement.withProgress(unlocked ? Achievement.STATE_UNLOCKED : achievement.getState(), steps));
            return unlocked && achievement.getState() != Achievement.STATE_UNLOCKED;
        });
    }

    private Achievement find(String achievementId) throws Exception {
        Achievement achievement = PlayGames.achievements.get(achievementId);
        if (achievement == null) {
            throw PlayGames.failure(STATUS_ACHIEVEMENT_UNKNOWN, "Unknown achievement: " + achievementId);
        }
        return achievement;
    }
}
