/*
 * Generic one-method callback; GooglePlayBillingExecutor uses it to deliver each action's string
 * result.
 */
package com.zalvovan.googleplay.internal;

public interface Callback<T>
{
    void invoke( T result );
}
