/*
 * Connects the player activity to its layout: the constructor looks up each required view by id,
 * stores it in the activity's fields, and wires touch and click listeners that call back into the
 * activity. Views that carry listeners are also kept in this object's own fields, so that unbind
 * can later detach them. The binding must be built after the layout exists and unbound at most
 * once, because a second unbind throws.
 */
package com.dalvitra.aodhybrid.player;

import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvitra.aodhybridapp.R;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.SubtitleLayout;

public class AodPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind sets it to null, and that null is how a
   * repeated unbind is detected.
   */
  private AodPlayerActivity target;

  /**
   * These views are kept apart from the activity's fields so unbind can still reach them to remove
   * listeners after it has cleared those fields.
   */
  private View rootTouchView;
  private View debugTextClickView;
  private View hideDebugClickView;
  private View backClickView;
  private View audioClickView;
  private View textClickView;
  private View skipClickView;

  public AodPlayerActivity_ViewBinding(AodPlayerActivity target) {
    // Lookups search the window's decor view, so the activity's content view must already be set
    // when this runs, or each required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  public AodPlayerActivity_ViewBinding(final AodPlayerActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout. The quoted description names
    // the field and the method it serves, so that failure message is readable.
    target.controlsRootView = Utils.findRequiredView(source, R.id.controls_root, "field 'controlsRootView'");
    view = Utils.findRequiredView(source, R.id.root, "field 'rootView' and method 'onRootViewTouch'");
    target.rootView = view;
    rootTouchView = view;
    // The activity's return value is passed straight back, so the activity decides whether the
    // touch event is consumed.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View touchedView, MotionEvent event) {
        return target.onRootViewTouch(touchedView, event);
      }
    });
    target.shutterView = Utils.findRequiredView(source, R.id.shutter, "field 'shutterView'");
    target.videoFrame = Utils.findRequiredViewAsType(source, R.id.video_frame, "field 'videoFrame'", AspectRatioFrameLayout.class);
    target.surfaceView = Utils.findRequiredViewAsType(source, R.id.surface_view, "field 'surfaceView'", SurfaceView.class);
    target.debugTagTextView = Utils.findRequiredViewAsType(source, R.id.debug_tag, "field 'debugTagTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.debug_text_view, "field 'debugTextView' and method 'showDebugView'");
    // The view is looked up once and then type-checked by castView, so one lookup serves both the
    // field and the click listener.
    target.debugTextView = Utils.castView(view, R.id.debug_text_view, "field 'debugTextView'", TextView.class);
    debugTextClickView = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so showDebugView does not run
    // twice for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDebugView();
      }
    });
    target.wifiTextView = Utils.findRequiredViewAsType(source, R.id.wifi_state_view, "field 'wifiTextView'", TextView.class);
    target.playerDebugScrollView = Utils.findRequiredViewAsType(source, R.id.player_debug_scrollview, "field 'playerDebugScrollView'", ScrollView.class);
    target.playerDebugView = Utils.findRequiredViewAsType(source, R.id.player_debug_view, "field 'playerDebugView'", TextView.class);
    target.playerStateTextView = Utils.findRequiredViewAsType(source, R.id.player_state_view, "field 'playerStateTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_debug_button, "field 'hideDebugButton' and method 'hideDebugView'");
    target.hideDebugButton = Utils.castView(view, R.id.close_debug_button, "field 'hideDebugButton'", ImageButton.class);
    hideDebugClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.hideDebugView();
      }
    });
    target.subtitleLayout = Utils.findRequiredViewAsType(source, R.id.subtitles, "field 'subtitleLayout'", SubtitleLayout.class);
    view = Utils.findRequiredView(source, R.id.back_button, "field 'backButton' and method 'finishPlayback'");
    target.backButton = Utils.castView(view, R.id.back_button, "field 'backButton'", ImageButton.class);
    backClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // finishPlayback, showAudioPopup and showTextPopup receive the clicked view, while
        // showDebugView, hideDebugView and onSkipClick take no arguments, matching how each is
        // declared on the activity.
        target.finishPlayback(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_controls, "field 'audioButton' and method 'showAudioPopup'");
    target.audioButton = Utils.castView(view, R.id.audio_controls, "field 'audioButton'", ImageButton.class);
    audioClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showAudioPopup(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.text_controls, "field 'textButton' and method 'showTextPopup'");
    target.textButton = Utils.castView(view, R.id.text_controls, "field 'textButton'", ImageButton.class);
    textClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showTextPopup(clickedView);
      }
    });
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", PercentRelativeLayout.class);
    target.loadingImageView = Utils.findRequiredViewAsType(source, R.id.loading_image, "field 'loadingImageView'", AppCompatImageView.class);
    target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.banner_layout, "field 'bannerLayout'", PercentRelativeLayout.class);
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.banner_image, "field 'bannerImage'", ImageView.class);
    target.noSignalLayout = Utils.findRequiredViewAsType(source, R.id.no_signal_layout, "field 'noSignalLayout'", PercentRelativeLayout.class);
    target.headsetLayout = Utils.findRequiredViewAsType(source, R.id.headset_layout, "field 'headsetLayout'", PercentRelativeLayout.class);
    target.skipButtonLayout = Utils.findRequiredViewAsType(source, R.id.skip_button_layout, "field 'skipButtonLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skipButton' and method 'onSkipClick'");
    target.skipButton = Utils.castView(view, R.id.skip_button, "field 'skipButton'", Button.class);
    skipClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSkipClick();
      }
    });
  }

  @Override
  public void unbind() {
    // The value is copied to a local and the field is cleared before any other work. A second call
    // then finds null and throws rather than running the teardown again.
    AodPlayerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's view fields drops its references to this layout, so the views can be
    // released even if the activity object lives on.
    target.controlsRootView = null;
    target.rootView = null;
    target.shutterView = null;
    target.videoFrame = null;
    target.surfaceView = null;
    target.debugTagTextView = null;
    target.debugTextView = null;
    target.wifiTextView = null;
    target.playerDebugScrollView = null;
    target.playerDebugView = null;
    target.playerStateTextView = null;
    target.hideDebugButton = null;
    target.subtitleLayout = null;
    target.backButton = null;
    target.audioButton = null;
    target.textButton = null;
    target.loadingLayout = null;
    target.loadingImageView = null;
    target.bannerLayout = null;
    target.bannerImage = null;
    target.noSignalLayout = null;
    target.headsetLayout = null;
    target.skipButtonLayout = null;
    target.skipButton = null;

    // The anonymous listeners capture the activity. Removing them from the saved views breaks the
    // link from the view tree back to the activity, and then the saved references themselves are
    // dropped.
    rootTouchView.setOnTouchListener(null);
    rootTouchView = null;
    debugTextClickView.setOnClickListener(null);
    debugTextClickView = null;
    hideDebugClickView.setOnClickListener(null);
    hideDebugClickView = null;
    backClickView.setOnClickListener(null);
    backClickView = null;
    audioClickView.setOnClickListener(null);
    audioClickView = null;
    textClickView.setOnClickListener(null);
    textClickView = null;
    skipClickView.setOnClickListener(null);
    skipClickView = null;
  }
}
