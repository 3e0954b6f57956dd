package com.evrivel.unreal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovan.rfnext.AndroidLogic;

/**
 * Stand-in for the Unreal engine's game activity (the engine is not here). It does the host's
 * part and no more: initialises Play Games, makes AndroidLogic and GoogleLogin, hands activity
 * results to GoogleLogin, and re-broadcasts a push-click intent to the app.
 */
public class GameActivity extends Activity {
    public AndroidLogic androidLogic;
    public GoogleLogin googleLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GooglePlayGamesWrapper.initialize(getApplicationContext());
        androidLogic = new AndroidLogic();
        androidLogic.InitAndroidLogic(this);
        googleLogin = new GoogleLogin(this);
        rebroadcastPushClick(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        rebroadcastPushClick(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        googleLogin.onActivityResult(requestCode, resultCode, data);
    }

    private void rebroadcastPushClick(Intent intent) {
        String clickAction = getPackageName() + ".push.action.CLICK";
        if (intent == null || !clickAction.equals(intent.getAction())) {
            return;
        }
        Intent broadcast = new Intent(clickAction).setPackage(getPackageName());
        if (intent.getExtras() != null) {
            broadcast.putExtras(intent.getExtras());
        }
        broadcast.putExtra("broadcastSenderName", getClass().getName());
        sendBroadcast(broadcast);
    }
}
