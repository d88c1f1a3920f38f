/*
 * Binds the three view fields of OwnDeviceActivity to views found by id and clears them again on
 * unbind. The one-argument constructor searches the window's decor view. Each lookup is required,
 * so a missing id or a wrong view type fails at bind time rather than later.
 */
package com.dalvitra.aodhybrid;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalvitra.aodhybridapp.R;

public class OwnDeviceActivity_ViewBinding implements Unbinder {
  private OwnDeviceActivity target;

  public OwnDeviceActivity_ViewBinding(OwnDeviceActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public OwnDeviceActivity_ViewBinding(OwnDeviceActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'mProgressLayout'", ConstraintLayout.class);
    target.mWebViewLoadProgressBar = Utils.findRequiredViewAsType(source, R.id.webViewLoadProgressBar, "field 'mWebViewLoadProgressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    OwnDeviceActivity target = this.target;
    // A second unbind throws because the first one nulls the stored target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
    target.mProgressLayout = null;
    target.mWebViewLoadProgressBar = null;
  }
}
