/*
 * Drives OwnDeviceActivity under Robolectric, together with the servers field inherited from
 * StandInTest: page loading and progress, the JavaScript interface, heartbeat loss and the routing
 * of each portal link. openPortal replays the WifiActivity round trip so the portal is resumed
 * with a result. The link test fetches the served portal page, takes its href values in order,
 * feeds each one to the WebViewClient and inspects the intent the portal starts; playlists are
 * read back from play_list_extra.
 */
package com.dalvitra.aodhybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dalvitra.aodhybrid.playlist.AudioItem;
import com.dalvitra.aodhybrid.playlist.MediaItem;
import com.dalvitra.aodhybrid.playlist.PlayList;
import com.dalvitra.aodhybrid.playlist.RadioItem;
import com.dalvitra.aodhybrid.playlist.TvItem;
import com.dalvitra.aodhybrid.playlist.VideoItem;
import com.dalvitra.aodhybrid.player.AodPlayerActivity;
import com.dalvitra.aodhybridapp.R;
import com.dalvitra.standin.StandInServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class OwnDeviceActivityTest extends StandInTest {

    /**
     * Starts the portal as Android does: WifiActivity first, then its result and a resume.
     */
    private ActivityController<OwnDeviceActivity> openPortal() throws Exception {
        ActivityController<OwnDeviceActivity> portal = started(Robolectric.buildActivity(OwnDeviceActivity.class).setup());
        Intent wifiIntent = shadowOf(portal.get()).getNextStartedActivityForResult().intent;
        // Pops any plain started activity, so later route calls see only the intents started by
        // links.
        shadowOf(portal.get()).getNextStartedActivity();
        ActivityController<WifiActivity> wifi = Robolectric.buildActivity(WifiActivity.class, wifiIntent).setup();
        // WifiActivity finishes by itself; the test waits for that instead of finishing it.
        waitFor(wifi.get()::isFinishing);
        // Paused while the result arrives and resumed only after WifiActivity is torn down, in the
        // order Android uses.
        portal.pause();
        shadowOf(portal.get()).receiveResult(wifiIntent, shadowOf(wifi.get()).getResultCode(), null);
        wifi.pause().stop().destroy();
        portal.resume();
        return portal;
    }

    private static WebView webView(OwnDeviceActivity portal) {
        return portal.findViewById(R.id.webView);
    }

    @Test
    public void loadsThePortalPageAndHandsTheBackKeyToIt() throws Exception {
        OwnDeviceActivity portal = openPortal().get();
        WebView webView = webView(portal);
        // The requested page carries the default locale's language as its lang parameter.
        assertEquals("https://media.portal.example/index.phtml?lang=" + Locale.getDefault().getLanguage(),
            shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        // Progress 40 shows as 80, so the bar runs at twice the reported progress.
        assertEquals(80, ((ProgressBar) portal.findViewById(R.id.webViewLoadProgressBar)).getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, portal.findViewById(R.id.progressLayout).getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // The back key is consumed and sent to the page as a jump home instead of finishing the
        // portal.
        assertTrue(webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("javascript:jumpTo('home');", shadowOf(webView).getLastLoadedUrl());
        assertFalse(portal.isFinishing());
    }

    @Test
    public void theJavascriptInterfaceReportsAFailedLanguageChangeAndReturns() {
        // Set up without openPortal, since only the JavaScript interface is needed.
        OwnDeviceActivity portal = started(Robolectric.buildActivity(OwnDeviceActivity.class).setup()).get();
        OwnDeviceActivity.WebAppInterface js =
            (OwnDeviceActivity.WebAppInterface) shadowOf(webView(portal)).getJavascriptInterface("BuspadAod");
        Locale before = Locale.getDefault();
        js.changeLanguage("de");
        js.loadFinished();
        assertEquals(before, Locale.getDefault());
    }

    @Test
    public void heartbeatLossOpensDiscoveryAgainOnlyWhileResumed() throws Exception {
        ActivityController<OwnDeviceActivity> portal = openPortal();
        // A one-second HTTP timeout makes heartbeat failures show up quickly.
        GlobalVariables.HTTP_TIMEOUT = 1;
        portal.pause();
        servers.stop();
        // Eight rounds of one second of main-looper time plus 300 ms of real sleep give background
        // threads about 2.4 s of real time while 8 s of looper time pass.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(300);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // While paused, the loss must not start discovery.
        assertNull(shadowOf(portal.get()).getNextStartedActivityForResult());

        portal.resume();
        // After resuming, the looper is advanced one second at a time until the portal starts an
        // activity for a result.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(portal.get()).peekNextStartedActivityForResult() != null;
        });
        assertEquals(WifiActivity.class.getName(),
            shadowOf(portal.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void routesEachPortalLink() throws Exception {
        OwnDeviceActivity portal = openPortal().get();
        List<String> links = links();
        // Routing only works once the proxy URL is known and the token reaches the intents, so
        // both are awaited before any assertion.
        waitFor(() -> StandInServers.CONTENT_PROXY_URL.equals(GlobalVariables.CONTENT_PROXY_URL));
        waitFor(() -> servers.getToken() != null
            && servers.getToken().equals(route(portal, links.get(0)).getStringExtra("token_extra")));
        String media = "https://media.portal.example/media/";

        // The first link yields a preroll and then the film, and moveForward returns null after
        // the film.
        Intent movie = route(portal, links.get(0));
        assertEquals(AodPlayerActivity.class.getName(), movie.getComponent().getClassName());
        assertEquals(StandInServers.CONTENT_PROXY_URL, movie.getStringExtra("license_server_extra"));
        PlayList movies = playList(movie);
        VideoItem preroll = (VideoItem) movies.getCurrentMediaItem();
        assertTrue(preroll.isPreroll());
        assertEquals(media + "preroll/ad1", preroll.getUrl());
        assertEquals("ad1", preroll.getKeyName());
        VideoItem film = (VideoItem) movies.moveForward();
        assertEquals(media + "movie/film1", film.getUrl());
        assertEquals("de", film.getDefaultLanguage());
        assertFalse(film.isPreroll());
        assertNull(movies.moveForward());

        assertEquals(media + "tvshows/show1", playList(route(portal, links.get(2))).getCurrentMediaItem().getUrl());

        PlayList music = playList(route(portal, links.get(3)));
        AudioItem track = (AudioItem) music.getCurrentMediaItem();
        assertEquals(media + "music/album1/audio-00.mpd", track.getUrl());
        assertEquals(media + "music/album1/album1_en.jpg", track.getCoverUrl());
        // The middle track's return value is skipped; the second moveForward reaches the third
        // track.
        music.moveForward();
        assertEquals(media + "music/album1/audio-02.mpd", music.moveForward().getUrl());
        assertEquals(media + "podcast/cast1/audio-01.mpd", playList(route(portal, links.get(4))).getCurrentMediaItem().getUrl());
        assertEquals(media + "audiobook/book1/book1_de.jpg",
            ((AudioItem) playList(route(portal, links.get(5))).getCurrentMediaItem()).getCoverUrl());

        Intent tv = route(portal, links.get(6));
        // TV intents carry no token extra.
        assertFalse(tv.hasExtra("token_extra"));
        TvItem channel = (TvItem) playList(tv).getCurrentMediaItem();
        assertEquals(media + "tv/channel1", channel.getUrl());
        assertEquals("https://media.portal.example/rest/tvisstreaming/channel1", channel.getSignalService());

        RadioItem radio = (RadioItem) playList(route(portal, links.get(7))).getCurrentMediaItem();
        assertEquals(MediaItem.MediaType.RADIO, radio.getMediaType());
        assertEquals("https://media.portal.example/rest/radioisstreaming/jazz", radio.getSignalService());
        assertEquals(media + "radio/jazz/jazz.png", radio.getCoverUrl());

        // Internet links leave the app through ACTION_VIEW, with the link as the data.
        Intent inet = route(portal, links.get(8));
        assertEquals(Intent.ACTION_VIEW, inet.getAction());
        assertEquals("http://www.example.org/news", inet.getDataString());
        assertEquals("https://www.example.org/weather", route(portal, links.get(9)).getDataString());

        WebViewClient client = shadowOf(webView(portal)).getWebViewClient();
        // An unknown media type or scheme is still consumed (true) but starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(webView(portal), "aodplayer://media.portal.example/x?mediaType=opera"));
        assertTrue(client.shouldOverrideUrlLoading(webView(portal), "aodfoo://media.portal.example/x"));
        assertNull(shadowOf(portal).getNextStartedActivity());
        // An ordinary page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView(portal), "https://media.portal.example/other.phtml"));
    }

    private static Intent route(OwnDeviceActivity portal, String link) {
        WebView webView = webView(portal);
        // Each routed link must be overridden; the returned intent is popped from the
        // started-activity queue and is null if nothing was started.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        return shadowOf(portal).getNextStartedActivity();
    }

    private static PlayList playList(Intent intent) {
        return (PlayList) intent.getSerializableExtra("play_list_extra");
    }

    /**
     * The links on the stand-in's portal page, in their order there.
     */
    private static List<String> links() throws Exception {
        String page;
        try (InputStream in = new URL("https://media.portal.example/index.phtml?lang=en").openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        List<String> links = new ArrayList<>();
        // Captures only double-quoted href values; single-quoted or unquoted ones are not
        // collected.
        Matcher matcher = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        while (matcher.find()) {
            links.add(matcher.group(1));
        }
        return links;
    }
}
