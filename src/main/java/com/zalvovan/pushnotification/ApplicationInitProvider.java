/*
 * Uses a ContentProvider only as a startup hook. Android creates declared providers when the app
 * process starts, before Application.onCreate, so onCreate sets up both preference singletons and
 * registers the notification click receiver without any call from the app. The data methods do
 * nothing and return 0 or null.
 */
package com.zalvovan.pushnotification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.zalvovan.pushnotification.preference.CPPNativeShredPref;
import com.zalvovan.pushnotification.preference.NotificationSharedPref;
import com.zalvovan.pushnotification.remote.NotificationClickReceiver;
import com.zalvovan.pushnotification.util.DLog;

public class ApplicationInitProvider extends ContentProvider
{
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public boolean onCreate()
    {
        DLog.d("ApplicationInitProvider in PushNotification created");
        Context context = getContext();
        if (context != null)
        {
            // The application context is passed on so the singletons and the receiver do not hold
            // a shorter-lived context.
            Context appContext = context.getApplicationContext();

            NotificationSharedPref.getInstanceWithInit(appContext);
            CPPNativeShredPref.getInstanceWithInit(appContext);
            NotificationClickReceiver receiver = new NotificationClickReceiver();
            receiver.setOnIntentEventReceiver(appContext);
        }

        return false;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
