/*
 * Shows the privacy screen; it has no state or logic beyond inflating activity_datenschutz, whose
 * views hold the whole text.
 */
package de.alsalin.wetterfuchs.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.alsalin.wetterfuchs.R;

public class Datenschutz extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datenschutz);
    }
}
