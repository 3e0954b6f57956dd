package com.zalvovan.googleplay.internal;

import java.util.concurrent.CountDownLatch;

public abstract class BillingCallable
{
    private static final String TAG = "BillingCallable";

    private String result;

    static void setResult( BillingCallable bc, String result )
    {
        bc.result = result;
    }

    /**
     * work 가 마무리 될 때까지 호출한 thread 를 block 시킬 것임.
     */
    public String call()
    {
        // Blocks the caller until work invokes the callback; if it never does, call never returns.
        final CountDownLatch latch = new CountDownLatch( 1 );
        Log.d( TAG, "wait: " + this.hashCode() );
        work( new Callback<String>()
        {
            @Override
            public void invoke( String result )
            {
                // Stored before countDown so the thread leaving await reads it.
                setResult( BillingCallable.this, result );
                latch.countDown();
            }
        } );

        try
        {
            latch.await();
        }
        catch ( InterruptedException e )
        {
            // Interruption ends the wait early, and result may then still be null. The interrupt
            // status is restored for the caller.
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }

        Log.d( TAG, "return: " + this.hashCode() );

        return result;
    }

    public abstract void work( Callback<String> callback );
}
