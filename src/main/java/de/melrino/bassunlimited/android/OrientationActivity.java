/*
 * Subclasses lock to portrait as soon as the platform's onCreate has run; an override of onCreate
 * must call super to keep that.
 */
package de.melrino.bassunlimited.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Base of every screen: keeps it in portrait.
 */
public abstract class OrientationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
