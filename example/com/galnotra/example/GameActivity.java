/*
 * Stands in for the game's activity: it creates the wrapper when the activity is created and
 * forwards lifecycle, new-intent, activity-result, key and permission events to it, so Game can
 * drive the wrapper through Robolectric's activity controller.
 */
package com.galnotra.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.galnotra.sdk.ue4.LLHSDKWrapper;

/** The game's activity as a UE4 game builds it: it makes the wrapper and passes its events on. */
public class GameActivity extends Activity {
    /**
     * Package-private so Game can invoke the wrapper's instance methods on it; it stays null until
     * onCreate runs.
     */
    LLHSDKWrapper wrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrapper = new LLHSDKWrapper(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        wrapper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wrapper.onResume();
    }

    @Override
    protected void onPause() {
        // The wrapper hears the pause before the platform does, the reverse of start and resume,
        // where super runs first.
        wrapper.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        wrapper.onStop();
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wrapper.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wrapper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The wrapper gets the key first; when it returns true, the activity's own handling is
        // skipped.
        return wrapper.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        wrapper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
