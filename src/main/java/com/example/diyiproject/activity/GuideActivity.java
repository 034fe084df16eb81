/*
 * Shows the guide layout when the activity is created; the activity has no other behaviour.
 */
package com.example.diyiproject.activity;

import android.app.Activity;
import android.os.Bundle;

import com.example.diyiproject.R;

public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);


    }

}
