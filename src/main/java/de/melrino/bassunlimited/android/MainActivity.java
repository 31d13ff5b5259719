/*
 * Start screen: onCreate loads the lesson data through LessonManager, then the two click handlers
 * open PlayBookActivity or FreePlayActivity.
 */
package de.melrino.bassunlimited.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class MainActivity extends OrientationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs here, before either button can open a screen that reads the lesson lists.
        LessonManager.initData();
    }

    public void startPlayBook(View view) {
        Intent newActivity = new Intent(this, PlayBookActivity.class);
        startActivity(newActivity);
    }

    public void startFreePlay(View view) {
        Intent newActivity = new Intent(this, FreePlayActivity.class);
        startActivity(newActivity);
    }
}
