/*
 * Full-screen activity that hosts an ActivationFragment as a leanback guided step filling the
 * whole window. On first creation it adds the fragment under a fixed tag with the activity-root UI
 * style. After recreation the fragment manager restores the fragment, so that block is skipped.
 * System UI flags are applied before and after the fragment setup, and focus is then requested on
 * the content root.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.GuidedStepSupportFragment;

import app.menu.ActivationFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class OnBoardingActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The title feature is requested before any content view is set, as requestWindowFeature
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        applySystemUi();

        // Only on first creation; the tag check below also prevents a second copy if the fragment
        // already exists.
        if (savedInstanceState == null) {
            ActivationFragment fragment = new ActivationFragment();

            View decorView = getWindow().getDecorView();

            FragmentManager fragmentManager = getSupportFragmentManager();
            // add the guided step fragment as the root of this activity
            if (fragmentManager.findFragmentByTag("leanBackGuidedStepSupportFragment") == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // The style is read before the arguments are changed, so the comparison below sees
                // the fragment's own value.
                int uiStyle = fragment.getUiStyle();
                boolean newArguments = true;
                Bundle args = fragment.getArguments();
                if (args == null) {
                    args = new Bundle();
                } else {
                    newArguments = false;
                }
                // Forces the activity-root style into the arguments; setUiStyle runs only when the
                // fragment's own style differs from it.
                args.putInt(GuidedStepSupportFragment.EXTRA_UI_STYLE, GuidedStepSupportFragment.UI_STYLE_ACTIVITY_ROOT);
                if (newArguments) {
                    fragment.setArguments(args);
                }
                if (GuidedStepSupportFragment.UI_STYLE_ACTIVITY_ROOT != uiStyle) {
                    fragment.setUiStyle(GuidedStepSupportFragment.UI_STYLE_ACTIVITY_ROOT);
                }
                // replace puts the fragment directly into the window's content frame, so no layout
                // file is inflated.
                ft.replace(android.R.id.content, fragment, "leanBackGuidedStepSupportFragment");
                ft.commit();
            }
        }
        applySystemUi();

        View root = findViewById(android.R.id.content);
        root.requestFocus();
    }
    /**
     * Same rule as the guide: the status and navigation bars are hidden, D-pad devices get
     * IMMERSIVE and touch devices get IMMERSIVE_STICKY.
     */
    public final void applySystemUi() {
        Configuration config = getResources().getConfiguration();
        boolean nonTouchNavigation = config != null && config.navigation == Configuration.NAVIGATION_DPAD;
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= nonTouchNavigation
                ? View.SYSTEM_UI_FLAG_IMMERSIVE
                : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

}
