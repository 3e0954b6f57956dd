package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

/** Stand-in for the Play Games recall client: a new session id for each request. */
public class RecallClient {
    RecallClient() {}

    public Task<RecallAccess> requestRecallAccess() {
        return PlayGames.call(false, () -> new RecallAccess(UUID.randomUUID().toString()));
    }
}
