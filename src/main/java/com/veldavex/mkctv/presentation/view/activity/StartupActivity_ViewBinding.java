/*
 * Fills StartupActivity's view fields by resource id from a source view and sends clicks on the
 * retry button to onRetry. unbind nulls the same fields and detaches the click listener. A second
 * unbind throws.
 */
package com.veldavex.mkctv.presentation.view.activity;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.veldavex.mkctv.R;
import com.veldavex.mkctv.ui.InitializerWebView;

public class StartupActivity_ViewBinding implements Unbinder {
  public StartupActivity target;

  /**
   * Kept so unbind can remove the click listener after the target's field is cleared.
   */
  public View retryButtonView;

  public StartupActivity_ViewBinding(final StartupActivity target, View source) {
    this.target = target;

    View view;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.initializerWebView, "field 'mWebView'", InitializerWebView.class);
    target.errorMessageRelativeLayout = Utils.findRequiredViewAsType(source, R.id.errorMessageRelativeLayout, "field 'errorMessageRelativeLayout'", RelativeLayout.class);
    target.errorMessageTextView = Utils.findRequiredViewAsType(source, R.id.errorMessageTextView, "field 'errorMessageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.retryButton, "field 'retryButton' and method 'onRetry'");
    target.retryButton = Utils.castView(view, R.id.retryButton, "field 'retryButton'", Button.class);
    retryButtonView = view;
    // The debouncing listener drops repeated clicks in quick succession, so a double tap triggers
    // one retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onRetry();
      }
    });
    target.splash = Utils.findRequiredView(source, R.id.splash, "field 'splash'");
  }

  @Override
  public void unbind() {
    StartupActivity target = this.target;
    // Guards against a repeated unbind, which would find target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.errorMessageRelativeLayout = null;
    target.errorMessageTextView = null;
    target.retryButton = null;
    target.splash = null;

    retryButtonView.setOnClickListener(null);
    retryButtonView = null;
  }
}
