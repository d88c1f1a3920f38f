package com.dalvitra.aodhybrid.player;

import static com.dalvitra.aodhybrid.StandInTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import org.robolectric.RuntimeEnvironment;

import com.dalvitra.aodhybrid.AodUrl;
import com.dalvitra.aodhybrid.GlobalVariables;
import com.dalvitra.aodhybrid.StandInTest;
import com.dalvitra.aodhybrid.playlist.MediaItem;
import com.dalvitra.aodhybrid.playlist.MusicPlayListUtils;
import com.dalvitra.aodhybrid.playlist.PlayList;
import com.dalvitra.aodhybrid.playlist.RadioItem;
import com.dalvitra.aodhybrid.playlist.TvItem;
import com.dalvitra.aodhybrid.playlist.VideoItem;
import com.dalvitra.standin.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AodPlayerActivityTest extends StandInTest {

    private static final String MEDIA = "https://media.portal.example/media/";

    /**
     * Kept so a test can pause the activity itself, as the radio test does to get its statistics
     * event closed.
     */
    private ActivityController<AodPlayerActivity> mController;

    private AodPlayerActivity play(PlayList playList, String token, String licenseServer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AodPlayerActivity.class)
            .putExtra("play_list_extra", playList)
            .putExtra("token_extra", token);
        // The license server extra is set only when given, so null leaves it absent rather than
        // present with a null value.
        if (licenseServer != null) {
            intent.putExtra("license_server_extra", licenseServer);
        }
        mController = started(Robolectric.buildActivity(AodPlayerActivity.class, intent).setup());
        return mController.get();
    }

    private static PlayList playList(MediaItem... items) {
        PlayList playList = new PlayList();
        for (MediaItem item : items) {
            playList.add(item);
        }
        return playList;
    }

    private static boolean playing(AodPlayerActivity player, String keyName) {
        // Counts as playing once the shutter and loading views are gone and the debug tag shows
        // the item's key name, so waiting on it also tells which playlist item is on.
        return player.shutterView.getVisibility() == View.GONE
            && player.loadingLayout.getVisibility() == View.GONE
            && player.debugTagTextView.getText().toString().equals(keyName);
    }

    private static void click(View view) {
        // Idling afterwards runs whatever the click queued on the main looper before the test
        // looks at the views.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupMenu popup(View button) {
        click(button);
        // Returns the menu the click showed, as recorded by Robolectric's popup shadow.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static int checkedItem(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                return i;
            }
        }
        // Returns -1 when no item is checked.
        return -1;
    }

    @Test
    public void aPrerollCanBeSkippedToTheMovieInItsLanguage() throws Exception {
        VideoItem preroll = new VideoItem(MEDIA + "preroll/ad1", "ad1");
        // As a preroll, the first item is expected to show the skip button and keep the banner
        // hidden.
        preroll.setPreroll(true);
        AodPlayerActivity player = play(playList(preroll, new VideoItem(MEDIA + "movie/film1", "film1", "de")), "t", null);
        waitFor(() -> playing(player, "ad1"));
        assertEquals(View.VISIBLE, player.skipButtonLayout.getVisibility());
        assertEquals(View.GONE, player.bannerLayout.getVisibility());

        click(player.skipButton);
        waitFor(() -> playing(player, "film1"));
        assertEquals(View.GONE, player.skipButtonLayout.getVisibility());
        // The manifest path is the item's URL path with /Manifest appended, the same pattern the
        // album test waits for.
        assertTrue(servers.getRequests().contains("/media/movie/film1/Manifest"));
        Menu audio = popup(player.audioButton).getMenu();
        assertEquals(2, audio.size());
        // The movie was given the language "de", and the second of the two audio entries is
        // expected checked.
        assertEquals(1, checkedItem(audio));

        // Measured with an exact 1600 by 1600 square, the frame keeps the full width and takes 900
        // as height, 1600 × 9 / 16, a 16:9 shape.
        player.videoFrame.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        assertEquals(1600, player.videoFrame.getMeasuredWidth());
        assertEquals(900, player.videoFrame.getMeasuredHeight());
    }

    @Test
    public void musicMovesToTheNextTrackAndFinishesAfterTheLast() throws Exception {
        // The aodplayer URL with playListLength=2 is expected to yield two tracks, audio-00.mpd
        // and audio-01.mpd.
        PlayList album = MusicPlayListUtils.playListFromAudioUrl(new AodUrl(
            "aodplayer://media.portal.example/media/music/album1/audio-00.mpd?scheme=https&mediaType=music&keyname=album1&playListLength=2"));
        AodPlayerActivity player = play(album, "t", null);
        waitFor(() -> playing(player, "album1"));
        assertEquals(View.VISIBLE, player.bannerLayout.getVisibility());

        // Advancing the clock by 11 s is expected to end the first track, so the second track's
        // manifest is requested; another 11 s ends the last track and the activity finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> servers.getRequests().contains("/media/music/album1/audio-01.mpd/Manifest"));
        waitFor(() -> playing(player, "album1"));
        assertFalse(player.isFinishing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(player.isFinishing());
    }

    @Test
    public void aTvChannelPlaysOnlyWhileItsSignalIsOn() throws Exception {
        // A small period makes the signal check repeat often enough for waitFor to see the change
        // within its limit.
        GlobalVariables.CHECKING_SERVER_PERIOD = 1;
        // With the signal off the activity shows the no-signal view and requests no manifest;
        // switching it on lets playback start.
        servers.setSignal("channel1", false);
        AodPlayerActivity player = play(playList(new TvItem(MEDIA + "tv/channel1", "channel1",
            "https://media.portal.example/rest/tvisstreaming/")), null, null);
        waitFor(() -> player.noSignalLayout.getVisibility() == View.VISIBLE);
        assertFalse(servers.getRequests().contains("/media/tv/channel1/Manifest"));
        assertEquals(View.VISIBLE, player.shutterView.getVisibility());

        servers.setSignal("channel1", true);
        waitFor(() -> playing(player, "channel1"));
        assertEquals(View.GONE, player.noSignalLayout.getVisibility());
        // A live channel has no end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertFalse(player.isFinishing());
    }

    @Test
    public void radioShowsItsCoverAndOpensAndClosesAStatisticsEvent() throws Exception {
        AodPlayerActivity player = play(playList(new RadioItem(MEDIA + "radio/jazz", "jazz",
            "https://media.portal.example/rest/radioisstreaming/", MEDIA + "radio/jazz/jazz.png")), null, null);
        waitFor(() -> playing(player, "jazz"));
        assertEquals(View.VISIBLE, player.bannerLayout.getVisibility());
        waitFor(() -> player.bannerImage.getDrawable() != null);
        assertTrue(servers.getRequests().contains("/media/radio/jazz/jazz.png"));
        waitFor(() -> servers.getOpenEvents().size() == 1);
        String event = servers.getOpenEvents().values().iterator().next();
        assertTrue(event, event.contains("\"object_type\": \"media/radio\""));
        assertTrue(event, event.contains("\"object_id\": \"jazz\""));

        click(player.backButton);
        assertTrue(player.isFinishing());
        // Finishing alone does not close the event; it is closed only after the activity is
        // paused.
        mController.pause();
        waitFor(() -> servers.getClosedEvents().size() == 1 && servers.getOpenEvents().isEmpty());
    }

    @Test
    public void aProtectedMovieWhoseKeyIsRefusedShowsAnError() throws Exception {
        // With the content proxy as license server, the key request goes to /proxy/ carrying the
        // token as o; the refusal's 403 status appears in a toast while the shutter stays up.
        AodPlayerActivity player = play(playList(new VideoItem(MEDIA + "movie/protected-film", "protected-film")),
            "t1", StandInServers.CONTENT_PROXY_URL);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("403"));
        assertTrue(servers.getRequests().contains("/proxy/?o=t1"));
        assertEquals(View.VISIBLE, player.shutterView.getVisibility());
        assertEquals(View.GONE, player.loadingLayout.getVisibility());

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void thePopupsSelectTheAudioAndTextTracks() throws Exception {
        AodPlayerActivity player = play(playList(new VideoItem(MEDIA + "movie/film1", "film1", "de")), "t", null);
        waitFor(() -> playing(player, "film1"));

        PopupMenu audio = popup(player.audioButton);
        assertEquals(1, checkedItem(audio.getMenu()));
        // The listener is invoked as a tap on the item would; opening the popup again rebuilds its
        // menu, so the new check shows the selection took effect.
        shadowOf(audio).getOnMenuItemClickListener().onMenuItemClick(audio.getMenu().getItem(0));
        assertEquals(0, checkedItem(popup(player.audioButton).getMenu()));

        PopupMenu text = popup(player.textButton);
        // The text menu also has two entries with the second checked at start, and choosing the
        // first moves the check to it.
        assertEquals(2, text.getMenu().size());
        assertEquals(1, checkedItem(text.getMenu()));
        shadowOf(text).getOnMenuItemClickListener().onMenuItemClick(text.getMenu().getItem(0));
        assertEquals(0, checkedItem(popup(player.textButton).getMenu()));
    }

    @Test
    public void theDebugViewShowsThePlayerAndWifiStateUntilHidden() throws Exception {
        AodPlayerActivity player = play(playList(new VideoItem(MEDIA + "movie/film1", "film1")), "t", null);
        waitFor(() -> playing(player, "film1"));
        // Three seconds of looper time give "time:3s"; the lowest format, 300 kbps at 640x360, is
        // in use and the bandwidth, with no estimate yet, shows as "?".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        click(player.debugTextView);
        assertEquals(View.VISIBLE, player.playerDebugScrollView.getVisibility());
        String debug = player.playerDebugView.getText().toString();
        assertTrue(debug, debug.startsWith("time:3s | id:2, bitrate:300kbps, size:640x360 | bandwidth:?"));
        assertTrue(player.wifiTextView.getText().toString().startsWith("---Status: "));
        assertTrue(player.playerStateTextView.getText().toString().contains("ready"));

        click(player.hideDebugButton);
        assertEquals(View.GONE, player.playerDebugScrollView.getVisibility());
        // After hiding, the test overwrites the text and advances 3 s; the unchanged text shows
        // the debug view no longer refreshes.
        player.playerDebugView.setText("stopped");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("stopped", player.playerDebugView.getText().toString());
    }

    @Test
    public void touchTogglesTheControlsAndTheHeadsetHintFollowsThePlug() throws Exception {
        AodPlayerActivity player = play(playList(new VideoItem(MEDIA + "movie/film1", "film1")), "t", null);
        // The headset hint shows at start; a headset-plug broadcast with state 1 hides it.
        assertEquals(View.VISIBLE, player.headsetLayout.getVisibility());
        player.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, player.headsetLayout.getVisibility());

        long now = SystemClock.uptimeMillis();
        // Both events are the same down action; the first shows the controls and the second hides
        // them again.
        player.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, player.controlsRootView.getVisibility());
        player.rootView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, player.controlsRootView.getVisibility());
    }
}
