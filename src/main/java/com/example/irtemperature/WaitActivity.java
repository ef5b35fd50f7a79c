package com.example.irtemperature;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Shows the wait layout and immediately starts FullscreenActivity. It does not finish, so it
 * remains in the back stack until the app's exit closes it.
 */
public class WaitActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.getInstance().addActivity(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.wait);
        Intent intent = new Intent();
        intent.setClass(this,FullscreenActivity.class);
        startActivity(intent);
    }
}
