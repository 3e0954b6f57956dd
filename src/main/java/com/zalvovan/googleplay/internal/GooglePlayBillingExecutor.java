/*
 * Serialises billing work: one thread takes queued actions in submission order and hands each
 * result straight to its callback on that same thread, not the main thread.
 */
package com.zalvovan.googleplay.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs billing actions one at a time on a background thread: each action's call() blocks until
 * its work completes, then the result goes to the action's callback, and only then does the next
 * action start.
 */
public class GooglePlayBillingExecutor
{
    private final ExecutorService executor = Executors.newSingleThreadExecutor( runnable ->
    {
        Thread thread = new Thread( runnable, "GooglePlayBillingExecutor" );
        // Daemon, so a pending action never keeps the process from exiting.
        thread.setDaemon( true );
        return thread;
    } );

    public void execute( final BillingCallable action, final Callback<String> callback )
    {
        executor.execute( () -> callback.invoke( action.call() ) );
    }
}
