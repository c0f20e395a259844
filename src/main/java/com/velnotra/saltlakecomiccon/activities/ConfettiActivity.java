/*
 * Puts the message extra from the starting intent into the message view; if the extra is missing,
 * the view shows empty text. The close button simply finishes the activity.
 */
package com.velnotra.saltlakecomiccon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velnotra.saltlakecomiccon.R;

/**
 * Shows a completed goal's message (the "message" extra) until closed.
 */
public class ConfettiActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confetti);

        ((TextView) findViewById(R.id.confetti_message)).setText(getIntent().getStringExtra("message"));

        // Nothing is returned to the caller; closing just ends this screen.
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
