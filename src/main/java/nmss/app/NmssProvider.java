package nmss.app;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * Holds no data; it exists so setup runs at process start, since providers are created before
 * Application.onCreate.
 */
public final class NmssProvider extends ContentProvider {
    static {
        try
        {
            // A missing library is ignored here, but the native call in attachInfo then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("nmsssa");
        } catch (UnsatisfiedLinkError e) { }
    }

    private native boolean iiiiIiiIiiIii (Context context);
    // Implement the ContentProvider abstract method
    public int update (@NonNull Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        // Update, delete, insert, query and getType are all no-ops.
        return 0;
    }

    // Implement the ContentProvider abstract method
    public int delete (@NonNull Uri uri, String where, String[] whereArgs)
    {
        return 0;
    }

    // Implement the ContentProvider abstract method
    public Uri insert (@NonNull Uri uri, ContentValues values)
    {

        return null;
    }

    // Implement the ContentProvider abstract method
    public Cursor query (@NonNull Uri uri, String[] projection,
                         String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    // Implement the ContentProvider abstract method
    public String getType (@NonNull Uri uri)
    {
        return null;
    }

    // The ContentProvider abstract method.
    // Initialize your ContentProvider here.
    public boolean onCreate ()
    {
        // Stays false, so onCreate reports failure even when callbacks are registered.
        boolean bRet = false;

        Context context = getContext ();

        if (context != null)
        {
            // The cast below assumes the application context is an Application.
            Context appContext = context.getApplicationContext ();

            if (appContext != null)
            {
                // Register for Activity lifecycle transitions.
                Application app = (Application)appContext;

                // Make sure the NmssSa instance is created first.
                NmssSa.getInstObj();
                // Registered on the application, so this one object sees every activity in the
                // process.
                NmssActivityCalbacks appCallbacks = new NmssActivityCalbacks ();
                app.registerActivityLifecycleCallbacks(appCallbacks);
            }
        }

        return bRet;
    }

    public void attachInfo (Context context, ProviderInfo info)
    {
        // super.attachInfo calls onCreate, so the native call runs after callbacks are registered.
        super.attachInfo (context, info);

        iiiiIiiIiiIii (context);

    }
}
