/*
 * Runs a runtime permission request for callers that may not be an activity. requestPermission
 * starts this activity with the permission names and a ResultReceiver in its extras. onCreate
 * reads them back and calls requestPermissions. onRequestPermissionsResult then signals the
 * receiver and closes the activity. The receiver gets only the request code and an empty bundle,
 * so the caller has to re-read grant state itself.
 */
package com.zalvovan.pushnotification.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;

import androidx.annotation.NonNull;

import com.zalvovan.pushnotification.R;

public class PermissionRequestActivity extends Activity {
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_LISTENER = "listener";
    private static final int REQUEST_CODE = 9999;

    private ResultReceiver resultReceiver = null;
    private String[] permissions = null;


    private void activityFinish() {
        finish();
        // Clearing the transition after finish, together with FLAG_ACTIVITY_NO_ANIMATION at
        // launch, lets this screen appear and leave without any animation.
        overridePendingTransition(0, 0);
    }

    public static void requestPermission(Context context, String[] permissions, ResultReceiver resultReceiver) {
       startRequestPermissions(context, permissions, resultReceiver);
    }

    private static void startRequestPermissions(Context context, String[] permissions, ResultReceiver resultReceiver) {
        Intent intent = new Intent(context, PermissionRequestActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the context passed in may be an application
        // or service context rather than an activity.
        intent.putExtra(KEY_PERMISSIONS, permissions)
                .putExtra(KEY_LISTENER, resultReceiver)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_permission_request);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // On API 33 and later the typed getParcelable overload is used; older releases only
            // have the untyped form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                resultReceiver = bundle.getParcelable(KEY_LISTENER, ResultReceiver.class);
            } else {
                resultReceiver = bundle.getParcelable(KEY_LISTENER);
            }

            permissions = bundle.getStringArray(KEY_PERMISSIONS);
        }

        // With no permission list the activity closes at once, and the receiver is not called on
        // this path.
        if (permissions != null) {
            requestPermissions(permissions, REQUEST_CODE);
        } else {
            activityFinish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (resultReceiver != null) {
            // Only completion is signalled; the grant results are not forwarded, so the listener
            // side recomputes them.
            resultReceiver.send(REQUEST_CODE, new Bundle());
        }

        activityFinish();
    }
}
