/*
 * Binds WifiActivity's layout views to its fields and sends clicks on the wifi settings button to
 * target.wifiSettingsButton() through a debouncing listener. unbind() later clears those fields
 * and detaches the listener, so the constructor must run once the activity's content view holds
 * these views, because each required lookup fails when its id is absent.
 */
package com.dalvitra.aodhybrid;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitra.aodhybridapp.R;

public class WifiActivity_ViewBinding implements Unbinder {
  private WifiActivity target;

  private View wifiSettingsButtonView;

  public WifiActivity_ViewBinding(WifiActivity target) {
    // The one-argument form searches the whole window's decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  public WifiActivity_ViewBinding(final WifiActivity target, View source) {
    this.target = target;

    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.wifi_parent_layout, "field 'parentLayout'", ConstraintLayout.class);
    target.mVersionTextView = Utils.findRequiredViewAsType(source, R.id.versionTextView, "field 'mVersionTextView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.wifiSettingsButton, "field 'mWifiSettingsButton' and method 'wifiSettingsButton'");
    target.mWifiSettingsButton = Utils.castView(view, R.id.wifiSettingsButton, "field 'mWifiSettingsButton'", Button.class);
    // Kept so unbind() can still detach the click listener after the target's button field is
    // nulled.
    wifiSettingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.wifiSettingsButton();
      }
    });
  }

  @Override
  public void unbind() {
    WifiActivity target = this.target;
    // Each binding can be unbound only once; a second call throws because target was already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.parentLayout = null;
    target.mVersionTextView = null;
    target.mWifiSettingsButton = null;

    wifiSettingsButtonView.setOnClickListener(null);
    wifiSettingsButtonView = null;
  }
}
