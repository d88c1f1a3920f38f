/*
 * Runs full-screen playback of a serialized playlist: onCreate reads the playlist, token and
 * license server from the intent, onResume starts the current item and onPause stops it, so
 * playback exists only between resume and pause. An item either prepares a Player at once or first
 * starts a SignalChecker thread, whose answers reach onSignalChanged through the weakly held
 * handler, which then prepares or releases the player. The Player reports back through the
 * Listener callbacks, and its ended state advances the playlist through playNext. A statistics
 * event opens on the first ready-and-playing state and closes when the player is released.
 */
package com.dalvitra.aodhybrid.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.percentlayout.widget.PercentRelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.dalvitra.aodhybrid.Constants;
import com.dalvitra.aodhybrid.GlobalVariables;
import com.dalvitra.aodhybrid.playlist.AudioItem;
import com.dalvitra.aodhybrid.playlist.MediaItem;
import com.dalvitra.aodhybrid.playlist.PlayList;
import com.dalvitra.aodhybrid.playlist.RadioItem;
import com.dalvitra.aodhybrid.playlist.SignalDependent;
import com.dalvitra.aodhybrid.playlist.VideoItem;
import com.dalvitra.aodhybrid.statistics.Statistics;
import com.dalvitra.aodhybridapp.R;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Plays the items of the PlayList that OwnDeviceActivity hands on, one after the other, and
 * finishes after the last one. TV and radio items play only while their signal service says that
 * they stream.
 */
public class AodPlayerActivity extends AppCompatActivity implements SurfaceHolder.Callback,
    Player.Listener {

    /**
     * One group for every track popup entry, so that setGroupCheckable can make the entries
     * exclusive choices.
     */
    private static final int MENU_GROUP_TRACKS = 1;
    /**
     * Menu item ids are track indexes plus this, so that TRACK_DISABLED (-1) gets a valid id.
     */
    private static final int MENU_ID_OFFSET = 2;

    /**
     * All bound views are filled by ButterKnife.bind in onCreate and must not be touched before
     * that call.
     */
    @BindView(R.id.controls_root)
    View controlsRootView;
    @BindView(R.id.root)
    View rootView;
    /**
     * Covers the video until the first ready state with playWhenReady, and covers it again
     * whenever the signal is lost.
     */
    @BindView(R.id.shutter)
    View shutterView;
    @BindView(R.id.video_frame)
    AspectRatioFrameLayout videoFrame;
    @BindView(R.id.surface_view)
    SurfaceView surfaceView;
    @BindView(R.id.debug_tag)
    TextView debugTagTextView;
    @BindView(R.id.debug_text_view)
    TextView debugTextView;
    @BindView(R.id.wifi_state_view)
    TextView wifiTextView;
    @BindView(R.id.player_debug_scrollview)
    ScrollView playerDebugScrollView;
    @BindView(R.id.player_debug_view)
    TextView playerDebugView;
    @BindView(R.id.player_state_view)
    TextView playerStateTextView;
    @BindView(R.id.close_debug_button)
    ImageButton hideDebugButton;
    @BindView(R.id.subtitles)
    SubtitleLayout subtitleLayout;
    @BindView(R.id.back_button)
    ImageButton backButton;
    @BindView(R.id.audio_controls)
    ImageButton audioButton;
    @BindView(R.id.text_controls)
    ImageButton textButton;
    @BindView(R.id.loading_layout)
    PercentRelativeLayout loadingLayout;
    @BindView(R.id.loading_image)
    AppCompatImageView loadingImageView;
    @BindView(R.id.banner_layout)
    PercentRelativeLayout bannerLayout;
    @BindView(R.id.banner_image)
    ImageView bannerImage;
    @BindView(R.id.no_signal_layout)
    PercentRelativeLayout noSignalLayout;
    @BindView(R.id.headset_layout)
    PercentRelativeLayout headsetLayout;
    /**
     * Visible only while a preroll VideoItem is playing.
     */
    @BindView(R.id.skip_button_layout)
    LinearLayout skipButtonLayout;
    @BindView(R.id.skip_button)
    Button skipButton;

    /**
     * Its current item is the one being played; moveForward advances it and returns null past the
     * last item.
     */
    private PlayList mPlayList;
    private String mToken;
    private String mLicenseServer;
    /**
     * Created on the main thread in onCreate, so messages posted from the checker thread and from
     * the cover task are handled on the main thread.
     */
    private AodPlayerActivityHandler mHandler;
    /**
     * Null while no item is prepared; only preparePlayer sets it and only releasePlayer clears it.
     */
    private Player mPlayer;
    private Statistics mStatistics;
    /**
     * True once initEvent was sent for the current player, so releasePlayer sends closeEvent only
     * for an event that was opened.
     */
    private boolean mStatisticsOpened;
    /**
     * Non-null only while a signal-dependent item is started; stopItem stops it and clears it.
     */
    private SignalChecker mSignalChecker;
    private DebugViewHelper mDebugViewHelper;
    private WifiDebugViewHelper mWifiDebugViewHelper;

    /**
     * ACTION_HEADSET_PLUG carries state 0 when unplugged, so the hint shows without a wired
     * headset; a missing extra also reads as 0 and shows the hint.
     */
    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showHeadsetHint(intent.getIntExtra("state", 0) == 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_aod_player);
        // Must follow setContentView, because binding looks the views up in the inflated layout.
        ButterKnife.bind(this);

        // The playlist extra is required, since onResume dereferences it; token and license server
        // may be null, and preparePlayer picks its DRM callback constructor by whether the license
        // server is null.
        mPlayList = (PlayList) getIntent().getSerializableExtra("play_list_extra");
        mToken = getIntent().getStringExtra("token_extra");
        mLicenseServer = getIntent().getStringExtra("license_server_extra");
        Timber.d("Playlist: %s", mPlayList);

        mHandler = new AodPlayerActivityHandler(this);
        // Lets the activity give a recreated surface to the running player, or take a destroyed
        // one away.
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");
        // Registered here and unregistered in onPause, so each registration has exactly one
        // matching unregistration.
        registerReceiver(mHeadsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
        // Sets the hint at once from the current headset state instead of waiting for a broadcast.
        showHeadsetHint(!((AudioManager) getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn());
        // Restarts the current item rather than the first one; because onPause released the
        // player, a resumed item plays again from its start.
        startItem(mPlayList.getCurrentMediaItem());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause");
        // Debug helpers are stopped before stopItem, because the player helper reads from mPlayer,
        // which stopItem releases.
        unregisterReceiver(mHeadsetReceiver);
        stopDebugViewHelpers();
        stopItem();
    }

    private void showHeadsetHint(boolean show) {
        headsetLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void startItem(MediaItem item) {
        Timber.d("Starting item: %s", item);
        debugTagTextView.setText(item.getKeyName());
        // Only a VideoItem can be a preroll, and only a preroll gets the skip button.
        boolean preroll = item instanceof VideoItem && ((VideoItem) item).isPreroll();
        skipButtonLayout.setVisibility(preroll ? View.VISIBLE : View.GONE);
        // Only audio and radio items supply a cover; every other item passes null, which hides the
        // banner.
        showCover(item instanceof AudioItem ? ((AudioItem) item).getCoverUrl()
            : item instanceof RadioItem ? ((RadioItem) item).getCoverUrl() : null);
        if (item instanceof SignalDependent) {
            // Nothing plays until the signal service answers that the channel streams.
            loadingLayout.setVisibility(View.VISIBLE);
            // A fresh checker for each item; onSignalChanged later compares its identity with
            // mSignalChecker.
            mSignalChecker = new SignalChecker(((SignalDependent) item).getSignalService(), mHandler);
            mSignalChecker.start();
        } else {
            // Items without a signal service start playing immediately.
            preparePlayer();
        }
    }

    private void stopItem() {
        // The checker is stopped and cleared before the player is released, so a signal message
        // still queued from it fails the identity check in onSignalChanged.
        if (mSignalChecker != null) {
            mSignalChecker.stop();
            mSignalChecker = null;
        }
        releasePlayer();
    }

    /**
     * Shared by the ended state and the skip button. stopItem runs before moveForward, so the old
     * player and its statistics are closed before the current item changes.
     */
    private void playNext() {
        stopItem();
        MediaItem next = mPlayList.moveForward();
        if (next == null) {
            finish();
        } else {
            startItem(next);
        }
    }

    private void showCover(String coverUrl) {
        bannerLayout.setVisibility(coverUrl != null ? View.VISIBLE : View.GONE);
        if (coverUrl == null) {
            return;
        }
        // Downloads and decodes on a background executor and hands the bitmap to the main thread
        // through the handler; an undecodable image yields null, which clears the banner image.
        AsyncTask.execute(() -> {
            try (InputStream in = new URL(coverUrl).openStream()) {
                mHandler.obtainMessage(AodPlayerActivityHandler.MSG_COVER, BitmapFactory.decodeStream(in)).sendToTarget();
            } catch (IOException e) {
                Timber.w("Cover %s not loaded", coverUrl);
            }
        });
    }

    private void preparePlayer() {
        // Returns early while a player exists, so a repeated true signal does not rebuild it.
        if (mPlayer != null) {
            return;
        }
        // Reads the current item itself instead of taking a parameter, so onSignalChanged can call
        // it as well.
        MediaItem item = mPlayList.getCurrentMediaItem();
        WidevineTestMediaDrmCallback drmCallback = mLicenseServer != null
            ? new WidevineTestMediaDrmCallback(mLicenseServer, null, null, mToken)
            : new WidevineTestMediaDrmCallback(null, null, mToken);
        mPlayer = new Player(new SmoothStreamingRendererBuilder(this, GlobalVariables.USER_AGENT,
            item.getUrl(), drmCallback));
        mPlayer.addListener(this);
        // The Player keeps the surface, so setting it after prepare still reaches the video
        // renderer once renderers are built; if the surface does not exist yet, surfaceCreated
        // supplies it later.
        mPlayer.prepare();
        mPlayer.setSurface(surfaceView.getHolder().getSurface());
        mPlayer.setPlayWhenReady(true);
        // Only radio items pass an object type; every other media type passes null.
        mStatistics = new Statistics(item.getUrl(), item.getKeyName(),
            item.getMediaType() == MediaItem.MediaType.RADIO ? Constants.OBJECT_TYPE_RADIO : null);
        // Reset for each new player, so initEvent fires once per prepared item.
        mStatisticsOpened = false;
        shutterView.setVisibility(View.VISIBLE);
        // If the debug panel is open, its helper is rebuilt around the new player, because
        // showDebugView attaches a player helper only when mPlayer is set.
        if (playerDebugScrollView.getVisibility() == View.VISIBLE) {
            showDebugView();
        }
    }

    private void releasePlayer() {
        // Both fields are null-checked and cleared, so stopItem and a lost signal can each call
        // this without a double release.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mStatistics != null) {
            if (mStatisticsOpened) {
                mStatistics.closeEvent();
            }
            mStatistics = null;
        }
    }

    /**
     * Runs on the main thread through AodPlayerActivityHandler. The checker keeps polling after a
     * loss, so a later true answer prepares a fresh player.
     */
    void onSignalChanged(SignalChecker signalChecker, boolean signal) {
        // Answers of a checker that was stopped meanwhile are dropped.
        if (signalChecker != mSignalChecker) {
            return;
        }
        Timber.d("Signal: %b", signal);
        noSignalLayout.setVisibility(signal ? View.GONE : View.VISIBLE);
        if (signal) {
            preparePlayer();
        } else {
            // Releasing closes any statistics event; the loading overlay is hidden because the
            // no-signal overlay replaces it, and the shutter hides the last video frame.
            releasePlayer();
            loadingLayout.setVisibility(View.GONE);
            shutterView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // For example, it shows "playWhenReady: true, state: ready".
        playerStateTextView.setText(String.format(Locale.US, "playWhenReady: %b, state: %s",
            playWhenReady, stateName(playbackState)));
        switch (playbackState) {
            case ExoPlayer.STATE_PREPARING:
            case ExoPlayer.STATE_BUFFERING:
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case ExoPlayer.STATE_READY:
                loadingLayout.setVisibility(View.GONE);
                // Only the first ready state with playWhenReady counts; later rebuffering cycles
                // pass through READY again but do not reopen statistics or reset the language.
                if (playWhenReady && !mStatisticsOpened) {
                    shutterView.setVisibility(View.GONE);
                    mStatisticsOpened = true;
                    mStatistics.initEvent();
                    // Run at the first ready state because the audio tracks and their formats are
                    // known by then.
                    selectDefaultLanguage();
                }
                break;
            case ExoPlayer.STATE_ENDED:
                // The end of an item moves to the next one, or finishes the activity after the
                // last.
                playNext();
                break;
            default:
                // Idle and any other state hide the loading overlay.
                loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(Exception e) {
        Timber.e(e, "Playback error");
        loadingLayout.setVisibility(View.GONE);
        // Only hides loading and shows a toast; the player and the playlist position are left
        // unchanged.
        Toast.makeText(this, getString(R.string.player_error, e.getMessage()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        // Example: 720 by 576 pixels with pixel ratio 1.4222 gives 1024 / 576 ≈ 1.78; a height of
        // 0 gives 1 and avoids dividing by zero.
        videoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void onCues(List<Cue> cues) {
        subtitleLayout.setCues(cues);
    }

    /**
     * Picks the first audio track whose language equals the video item's default language exactly;
     * "de" does not match "deu". Non-video items, a null language or no match leave the player's
     * own selection in place.
     */
    private void selectDefaultLanguage() {
        MediaItem item = mPlayList.getCurrentMediaItem();
        String language = item instanceof VideoItem ? ((VideoItem) item).getDefaultLanguage() : null;
        for (int i = 0; language != null && i < mPlayer.getTrackCount(Player.TYPE_AUDIO); i++) {
            if (language.equals(mPlayer.getTrackFormat(Player.TYPE_AUDIO, i).language)) {
                mPlayer.setSelectedTrack(Player.TYPE_AUDIO, i);
                return;
            }
        }
    }

    /**
     * STATE_IDLE and any unlisted value both map to "idle".
     */
    private static String stateName(int playbackState) {
        switch (playbackState) {
            case ExoPlayer.STATE_PREPARING:
                return "preparing";
            case ExoPlayer.STATE_BUFFERING:
                return "buffering";
            case ExoPlayer.STATE_READY:
                return "ready";
            case ExoPlayer.STATE_ENDED:
                return "ended";
            default:
                return "idle";
        }
    }

    @OnTouch(R.id.root)
    boolean onRootViewTouch(View view, MotionEvent event) {
        // Toggles only on ACTION_DOWN, so one tap toggles once; returning true consumes the
        // gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            controlsRootView.setVisibility(controlsRootView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        return true;
    }

    @OnClick(R.id.back_button)
    public void finishPlayback(View view) {
        // Finishing triggers onPause, which stops the item and releases the player.
        finish();
    }

    @OnClick(R.id.skip_button)
    public void onSkipClick() {
        playNext();
    }

    @OnClick(R.id.audio_controls)
    public void showAudioPopup(View view) {
        showTrackPopup(view, Player.TYPE_AUDIO, false);
    }

    @OnClick(R.id.text_controls)
    public void showTextPopup(View view) {
        showTrackPopup(view, Player.TYPE_TEXT, true);
    }

    /**
     * Example: two tracks with languages "en" and null give ids 2 ("English" in the device locale)
     * and 3 (the unknown-track text with number 2); the text popup also adds the off entry with id
     * 1. An audio selection of -1 matches no entry, so nothing is checked.
     */
    private void showTrackPopup(View view, final int type, boolean allowOff) {
        if (mPlayer == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(this, view);
        Menu menu = popup.getMenu();
        if (allowOff) {
            menu.add(MENU_GROUP_TRACKS, ExoPlayer.TRACK_DISABLED + MENU_ID_OFFSET, Menu.NONE, R.string.player_text_off);
        }
        for (int i = 0; i < mPlayer.getTrackCount(type); i++) {
            String language = mPlayer.getTrackFormat(type, i).language;
            menu.add(MENU_GROUP_TRACKS, i + MENU_ID_OFFSET, Menu.NONE, language != null
                ? new Locale(language).getDisplayLanguage() : getString(R.string.player_track_unknown, i + 1));
        }
        menu.setGroupCheckable(MENU_GROUP_TRACKS, true, true);
        MenuItem selected = menu.findItem(mPlayer.getSelectedTrack(type) + MENU_ID_OFFSET);
        if (selected != null) {
            selected.setChecked(true);
        }
        // The popup can outlive the player, hence the null check; subtracting the offset restores
        // the index, and the off entry turns back into -1.
        popup.setOnMenuItemClickListener(item -> {
            if (mPlayer != null) {
                mPlayer.setSelectedTrack(type, item.getItemId() - MENU_ID_OFFSET);
            }
            return true;
        });
        popup.show();
    }

    @OnClick(R.id.debug_text_view)
    public void showDebugView() {
        // Stops existing helpers first, so calling this again from preparePlayer does not leave
        // two helpers running.
        stopDebugViewHelpers();
        playerDebugScrollView.setVisibility(View.VISIBLE);
        if (mPlayer != null) {
            mDebugViewHelper = new DebugViewHelper(mPlayer, playerDebugView);
            mDebugViewHelper.start();
        }
        mWifiDebugViewHelper = new WifiDebugViewHelper(this, wifiTextView);
        mWifiDebugViewHelper.start();
    }

    @OnClick(R.id.close_debug_button)
    public void hideDebugView() {
        playerDebugScrollView.setVisibility(View.GONE);
        stopDebugViewHelpers();
    }

    private void stopDebugViewHelpers() {
        if (mDebugViewHelper != null) {
            mDebugViewHelper.stop();
            mDebugViewHelper = null;
        }
        if (mWifiDebugViewHelper != null) {
            mWifiDebugViewHelper.stop();
            mWifiDebugViewHelper = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A surface recreated after the activity returns is handed to the player that is still
        // running.
        if (mPlayer != null) {
            mPlayer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player before the surface goes away.
        if (mPlayer != null) {
            mPlayer.setSurface(null);
        }
    }

    /**
     * Polls a signal service every CHECKING_SERVER_PERIOD seconds on its own thread. Its first
     * answer and every change are posted to the activity; an unreachable service counts as no
     * signal.
     */
    private static class SignalChecker implements Runnable {

        private final String mUrlString;
        private final AodPlayerActivityHandler mHandler;
        /**
         * Serves as the run flag: the loop keeps going only while the running thread equals this
         * field. It is volatile so the worker sees the null written by stop on the main thread.
         */
        private volatile Thread mThread;
        /**
         * Null until the first answer, so the first answer is always posted; only the worker
         * thread touches it.
         */
        private Boolean mLastSignal;

        SignalChecker(String urlString, AodPlayerActivityHandler handler) {
            mUrlString = urlString;
            mHandler = handler;
        }

        void start() {
            mThread = new Thread(this, "Signal Checker");
            mThread.start();
        }

        void stop() {
            // Does not interrupt; the thread sees the change only at its next check, after the
            // current request or sleep, and the check before posting keeps it from sending an
            // answer meanwhile.
            mThread = null;
        }

        @Override
        public void run() {
            while (Thread.currentThread() == mThread) {
                // Starts false, so a non-200 response, an empty body or an exception all count as
                // no signal.
                boolean signal = false;
                try {
                    Timber.d("Connecting to: %s", mUrlString);
                    HttpURLConnection urlConnection = (HttpURLConnection) new URL(mUrlString).openConnection();
                    urlConnection.setRequestProperty("User-Agent", GlobalVariables.USER_AGENT);
                    // HTTP_TIMEOUT is in seconds; a value of 1 gives 1000 ms for both connect and
                    // read.
                    urlConnection.setConnectTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                    urlConnection.setReadTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        try (BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()))) {
                            String line = in.readLine();
                            // Only the trimmed first line counts: "true" or " TRUE " gives true,
                            // while "1", "yes" or an empty body gives false.
                            signal = line != null && Boolean.parseBoolean(line.trim());
                        }
                    }
                } catch (IOException e) {
                    Timber.w("Signal service not reached: %s", mUrlString);
                }
                // Answers true, true, false post true and then false; nothing is posted once the
                // checker has been stopped.
                if (Thread.currentThread() == mThread && (mLastSignal == null || mLastSignal != signal)) {
                    mLastSignal = signal;
                    // arg1 carries the signal, and obj carries this checker for the identity check
                    // in onSignalChanged.
                    mHandler.obtainMessage(AodPlayerActivityHandler.MSG_SIGNAL, signal ? 1 : 0, 0, this).sendToTarget();
                }
                try {
                    // Multiplied as long, converting the period in seconds to milliseconds; an
                    // interrupt only ends the sleep early and the loop continues.
                    Thread.sleep(GlobalVariables.CHECKING_SERVER_PERIOD * 1000L);
                } catch (InterruptedException e) {
                    Timber.w("Signal checker interrupted");
                }
            }
        }
    }

    /**
     * Holds the activity weakly. Messages that arrive after it is collected are dropped.
     */
    private static class AodPlayerActivityHandler extends Handler {

        private static final int MSG_SIGNAL = 1;
        private static final int MSG_COVER = 2;

        private final WeakReference<AodPlayerActivity> mActivityWeakReference;

        AodPlayerActivityHandler(AodPlayerActivity activity) {
            mActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AodPlayerActivity activity = mActivityWeakReference.get();
            if (activity != null) {
                // For MSG_SIGNAL, obj is the posting checker; for MSG_COVER, it is the decoded
                // bitmap, which may be null.
                switch (msg.what) {
                    case MSG_SIGNAL:
                        activity.onSignalChanged((SignalChecker) msg.obj, msg.arg1 == 1);
                        break;
                    case MSG_COVER:
                        activity.bannerImage.setImageBitmap((Bitmap) msg.obj);
                        break;
                    default:
                        Timber.w("Message not handled!");
                }
            }
        }
    }
}
