package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

/** Stand-in for the Play Games players client: the signed-in player's generated id. */
public class PlayersClient {
    PlayersClient() {}

    public Task<String> getCurrentPlayerId() {
        return PlayGames.call(true, () -> PlayGames.playerId);
    }
}
