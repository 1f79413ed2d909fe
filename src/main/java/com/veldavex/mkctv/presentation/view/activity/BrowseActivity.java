/*
 * Activity that only inflates the vertical_grid layout on creation; that layout supplies
 * everything else it shows.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.veldavex.mkctv.R;

public class BrowseActivity extends FragmentActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vertical_grid);
    }
}
