/*
 * Hosts SettingsFragment as the whole content of the activity.
 */
package com.veldavex.mkctv;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.SettingsFragment;

/**
 * The settings screen, opened from the player's menu.
 */
public class SettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the fragment manager restores the existing fragment, so adding another
        // would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
