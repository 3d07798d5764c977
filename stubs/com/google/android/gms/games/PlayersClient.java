/*
 * Stand-in for Google Play Games Services, which no registry here serves: only the members this
 * program calls. The clients are reached only after a Google sign-in, which cannot succeed here;
 * they record nothing and ask no server.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PlayersClient {
    /** No player can be had without the service: the task fails. */
    public Task<Player> getCurrentPlayer() {
        return Tasks.forException(new IllegalStateException("Play Games is not available"));
    }
}
