/*
 * Hosts a full-screen WebView that shows the media portal, and lets it load only after
 * WifiActivity reports that the server can be reached. onActivityResult sets mConnectivityChecked
 * and loads the page. Because that callback runs before onResume, the following resume takes the
 * connected branch: it resumes the web view, starts the heartbeat and auth manager, and fetches a
 * config on a background thread to fill GlobalVariables.CONTENT_PROXY_URL. A heartbeat loss is
 * posted through a main-thread Handler to connectivityLost, which clears the flag and reopens
 * WifiActivity. Page links starting with "aod" are intercepted and turned into player playlists or
 * external view intents. The nested helpers hold the activity only through weak references.
 */
package com.dalvitra.aodhybrid;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvitra.aodhybrid.heartbeat.AodHeartbeat;
import com.dalvitra.aodhybrid.player.AodPlayerActivity;
import com.dalvitra.aodhybrid.playlist.MusicPlayListUtils;
import com.dalvitra.aodhybrid.playlist.PlayList;
import com.dalvitra.aodhybrid.playlist.RadioItem;
import com.dalvitra.aodhybrid.playlist.TvItem;
import com.dalvitra.aodhybrid.playlist.VideoItem;
import com.dalvitra.aodhybridapp.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

public class OwnDeviceActivity extends AppCompatActivity {

    /**
     * Used by both places that open WifiActivity; onActivityResult reacts only to results carrying
     * this code.
     */
    private static final int WIFI_ACTIVITY_REQUEST_CODE = 1;

    @BindView(R.id.webView)
    WebView mWebView;

    @BindView(R.id.progressLayout)
    ConstraintLayout mProgressLayout;

    @BindView(R.id.webViewLoadProgressBar)
    ProgressBar mWebViewLoadProgressBar;

    /**
     * Created on the main thread in onCreate, so a message sent from any thread runs handleMessage
     * on the main thread.
     */
    private OwnDeviceActivityHandler mHandler;

    private AodHeartbeat mAodHeartbeat;
    /**
     * Stays false until WifiActivity returns RESULT_OK; onResume branches on it, and
     * connectivityLost sets it back to false.
     */
    private boolean mConnectivityChecked = false;
    private AuthManager mAuthManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_own_device);
        ButterKnife.bind(this);

        // Set before the WebView settings and the config request read it, so both send the same
        // user agent.
        GlobalVariables.USER_AGENT = Constants.USER_AGENT_HYBRIDAPP;

        mHandler = new OwnDeviceActivityHandler(this);

        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.clearCache(true);
        mWebView.getSettings().setUserAgentString(GlobalVariables.USER_AGENT);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page JavaScript can call the @JavascriptInterface methods of WebAppInterface through the
        // object name BuspadAod.
        mWebView.addJavascriptInterface(new WebAppInterface(this), "BuspadAod");
        mWebView.setWebViewClient(new MyWebViewClient(this));
        mWebView.setWebChromeClient(new MyWebChromeClient(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");

        Timber.d("Connectivity checked: %b", mConnectivityChecked);
        // On the first resume the flag is false, so WifiActivity is opened. When it returns OK,
        // onActivityResult runs before the next onResume, so that resume takes the else branch.
        if(!mConnectivityChecked) {
            // jump to wifi activity
            Intent wifiActivityIntent = new Intent(getApplicationContext(), WifiActivity.class);
            startActivityForResult(wifiActivityIntent, WIFI_ACTIVITY_REQUEST_CODE);
        } else {
            // we are coming back from background, resume web view and heartbeat
            if (mWebView != null) {
                // Undoes the pauseTimers and onPause calls made in onPause; resumeTimers affects
                // every WebView in the process.
                mWebView.resumeTimers();
                mWebView.onResume();
            }

            // onPause stops and nulls the heartbeat and auth manager, so each resume after a pause
            // builds fresh instances; the null checks stop a second instance from starting.
            if (mAodHeartbeat == null) {
                mAodHeartbeat = new AodHeartbeat("https://media.portal.example/ok.html", new HeartbeatListener(mHandler), this);
                mAodHeartbeat.start();
            }

            if(mAuthManager == null) {
                mAuthManager = new AuthManager("https://media.portal.example/auth/", this);
                mAuthManager.start();
            }

            // Runs on an AsyncTask pool thread on every connected resume, because network access
            // on the main thread throws NetworkOnMainThreadException.
            AsyncTask.execute( () -> {
                HttpURLConnection urlConnection = null;
                try {
                    final URL serverUrl = new URL("https://media.portal.example/api/configs?config_id=shippedWeb");
                    urlConnection = (HttpURLConnection) serverUrl.openConnection();
                    urlConnection.setRequestProperty("User-Agent", GlobalVariables.USER_AGENT);
                    // HTTP_TIMEOUT is multiplied into milliseconds; a value of 10 gives a 10000 ms
                    // connect and read timeout.
                    urlConnection.setConnectTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                    urlConnection.setReadTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                    urlConnection.setRequestMethod("GET");

                    final int responseCode = urlConnection.getResponseCode();
                    Timber.d("Response Code: %d", responseCode);

                    if( responseCode == HttpURLConnection.HTTP_OK ) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        // readLine drops the line terminators, so the body is joined into one line
                        // with no separators, which JSON parsing tolerates.
                        while ((line = in.readLine()) != null) {
                            sb.append(line);
                        }
                        in.close();

                        // Handles a body sent as a quoted JSON string. For example,
                        // "{\"client\":[...]}" unescapes to "{"client":[...]}", and stripping the
                        // outer quotes leaves {"client":[...]}.
                        String result = StringEscapeUtils.unescapeJava(sb.toString());

                        if(result.startsWith("\"") && result.endsWith("\"")) {
                            result = result.substring(1, result.length() - 1);
                        }

                        JSONObject jsonObject = new JSONObject(result);

                        // Only the first element of "client" is read. A missing key, an empty
                        // array or a missing contentProxyURL throws JSONException, which the catch
                        // below logs, leaving CONTENT_PROXY_URL unchanged.
                        JSONArray jsonArray = jsonObject.getJSONArray("client");
                        JSONObject client = jsonArray.getJSONObject(0);
                        GlobalVariables.CONTENT_PROXY_URL = client.getString("contentProxyURL");
                        Timber.d("Got contentProxyURL: %s", GlobalVariables.CONTENT_PROXY_URL);
                    } else
                        throw new Exception();
                }
                catch(Exception e) {
                    Timber.w("Unable to get shippedWeb config, license server");
                }
                finally {
                    // Runs on success and on every failure path, so the connection is always
                    // released.
                    if (urlConnection != null) urlConnection.disconnect();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.d("onPause");
        // The web view is paused, and the heartbeat and auth manager are stopped and discarded, so
        // mAuthManager is null until the next connected resume.
        if(mWebView != null) {
            mWebView.pauseTimers();
            mWebView.onPause();
        }
        if(mAodHeartbeat != null) {
            mAodHeartbeat.stop();
            mAodHeartbeat = null;
        }
        if(mAuthManager != null) {
            mAuthManager.stop();
            mAuthManager = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.d("onActivityResult");
        Timber.d("requestCode: %d", requestCode);
        // RESULT_OK loads the page. RESULT_CANCELED, sent when back is pressed in WifiActivity,
        // closes this activity too. Any other result leaves the flag false, so the next onResume
        // opens WifiActivity again.
        if(requestCode == WIFI_ACTIVITY_REQUEST_CODE){
            Timber.d("resultCode: %d", resultCode);
            if(resultCode == RESULT_OK) {	//	wifi activity found server connectivity
                mConnectivityChecked = true;
                loadAodWeb();
            } else if (resultCode == RESULT_CANCELED) {
                Timber.d("Canceled!!!");
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field after destroy is what the null checks in onPause and onResume rely on.
        if(mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    public void loadAodWeb() {
        // The language comes from the default locale; a German device gives index.phtml?lang=de.
        String query = "index.phtml?lang=" + Locale.getDefault().getLanguage();
        // Resets the bar and shows the overlay; MyWebChromeClient hides it again once progress
        // reaches 100.
        mWebViewLoadProgressBar.setProgress(0);
        mProgressLayout.setVisibility(View.VISIBLE);
        // Cancels any load still in flight, so a reload after a reconnect starts clean.
        mWebView.stopLoading();
        mWebView.loadUrl("https://media.portal.example/" + query);
    }

    public void connectivityLost() {
        Timber.d("connectivityLost!!!!!!!!");
        // While the flag is false, a resume will not restart the heartbeat. A RESULT_OK from
        // WifiActivity sets it again and reloads the page.
        mConnectivityChecked = false;
        // jump to wifi activity
        Intent wifiActivityIntent = new Intent(getApplicationContext(), WifiActivity.class);
        startActivityForResult(wifiActivityIntent, WIFI_ACTIVITY_REQUEST_CODE);
    }

    /**
     * Receives the already doubled value from MyWebChromeClient.onProgressChanged.
     */
    public void setWebViewLoadProgress(int progress) {
        mWebViewLoadProgressBar.setProgress(progress);
    }

    /**
     * Called at 100 percent; it swaps the progress overlay for the web view.
     */
    public void webViewLoadSuccessful() {
        mProgressLayout.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history; when there is none it closes the activity. Returning
        // true stops the default back handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (mWebView.canGoBack())
                        mWebView.goBack();
                    else
                        finish();

                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Static and holding only the handler, so the heartbeat cannot keep the activity alive; it
     * turns serverDisappeared into MSG_SERVER_DISAPPEARED.
     */
    private static class HeartbeatListener implements AodHeartbeat.AodHeartbeatListener {

        private final OwnDeviceActivityHandler mOwnDeviceActivityHandler;

        HeartbeatListener(OwnDeviceActivityHandler mOwnDeviceActivityHandler) {
            this.mOwnDeviceActivityHandler = mOwnDeviceActivityHandler;
        }

        @Override
        public void serverDisappeared() {
            Timber.d("serverDisappeared");
            mOwnDeviceActivityHandler.obtainMessage(OwnDeviceActivityHandler.MSG_SERVER_DISAPPEARED).sendToTarget();
        }
    }

    /**
     * The weak reference keeps queued messages from holding the activity; a message arriving after
     * the activity is collected is dropped silently.
     */
    private static class OwnDeviceActivityHandler extends Handler {

        private static final int MSG_SERVER_DISAPPEARED = 1;

        private final WeakReference<OwnDeviceActivity> ownDeviceActivityWeakReference;

        OwnDeviceActivityHandler(OwnDeviceActivity ownDeviceActivity) {
            ownDeviceActivityWeakReference = new WeakReference<>(ownDeviceActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            OwnDeviceActivity ownDeviceActivity = ownDeviceActivityWeakReference.get();

            if(ownDeviceActivity != null) {
                switch(msg.what) {
                    case MSG_SERVER_DISAPPEARED: {
                        Timber.d("MSG_SERVER_DISAPPEARED");
                        ownDeviceActivity.connectivityLost();
                        break;
                    }
                    default: {
                        Timber.w("Message not handled!");
                    }
                }
            }
        }
    }

    /**
     * Intercepts navigation so that links with the "aod" prefix start native playback or external
     * viewing instead of loading in the WebView.
     */
    private static class MyWebViewClient extends WebViewClient {

        private final WeakReference<OwnDeviceActivity> mOwnDeviceActivityWeakReference;

        MyWebViewClient(OwnDeviceActivity ownDeviceActivity) {
            this.mOwnDeviceActivityWeakReference = new WeakReference<>(ownDeviceActivity);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Timber.d("onLoadResource: %s", url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Timber.d("shouldOverrideUrlLoading: %s", url);
            // Any URL starting with "aod" is consumed and returns true, even when the activity is
            // gone or the protocol or media type is not handled. Every other URL returns false, so
            // the WebView loads it itself.
            if(url.startsWith("aod")) {
                OwnDeviceActivity ownDeviceActivity = mOwnDeviceActivityWeakReference.get();
                if(ownDeviceActivity != null) {
                    Timber.d("AodUrl String: %s", url);
                    AodUrl aodUrl = new AodUrl(url);
                    Timber.d("AodUrl: %s", aodUrl.toString());
                    // A null protocol from AodUrl means nothing is launched, but the URL is still
                    // consumed.
                    if(aodUrl.getProtocol() != null) {
                        switch (aodUrl.getProtocol()) {
                            case AODPLAYER: {
                                if(aodUrl.getMediaType() != null) {
                                    switch (aodUrl.getMediaType()) {
                                        case TVSHOWS:
                                        case MOVIE: {
                                            // The preroll is added first so it plays before the
                                            // main video, and it takes the same default language.
                                            PlayList playList = new PlayList();
                                            // if we have a preroll, add it to the playlist as the first item
                                            if(aodUrl.getPreroll() != null) {
                                                final VideoItem videoItem = new VideoItem(aodUrl.getPrerollUrl(), aodUrl.getPrerollKeyname());
                                                videoItem.setPreroll(true);
                                                if(aodUrl.getLanguage() != null)
                                                    videoItem.setDefaultLanguage(aodUrl.getLanguage());
                                                playList.add(videoItem);
                                            }
                                            // add main movie
                                            final VideoItem videoItem = new VideoItem(aodUrl.getMediaUrl(), aodUrl.getKeyName());
                                            if(aodUrl.getLanguage() != null)
                                                videoItem.setDefaultLanguage(aodUrl.getLanguage());
                                            playList.add(videoItem);
                                            Timber.d("Playlist: %s", playList);
                                            // License server priority is the URL's own value, then
                                            // the config's CONTENT_PROXY_URL, and otherwise the
                                            // extra is left out entirely.
                                            String licenseServer = null;
                                            if(aodUrl.getLicenseServer() != null)
                                                licenseServer = aodUrl.getLicenseServer();
                                            else if(GlobalVariables.CONTENT_PROXY_URL != null)
                                                licenseServer = GlobalVariables.CONTENT_PROXY_URL;
                                            Intent aodPlayerIntent = new Intent(ownDeviceActivity.getApplicationContext(), AodPlayerActivity.class);
                                            aodPlayerIntent.putExtra("play_list_extra", playList);
                                            // The token comes from the AuthManager that onResume
                                            // creates in the connected branch.
                                            aodPlayerIntent.putExtra("token_extra", ownDeviceActivity.mAuthManager.getToken());
                                            if(licenseServer != null)
                                                aodPlayerIntent.putExtra("license_server_extra", licenseServer);
                                            ownDeviceActivity.startActivity(aodPlayerIntent);

                                            break;
                                        }
                                        case AUDIOBOOK:
                                        case PODCAST:
                                        case MUSIC: {
                                            // Audio types build their whole playlist from the
                                            // AodUrl through MusicPlayListUtils, then use the same
                                            // license and token extras as video.
                                            PlayList playList = MusicPlayListUtils.playListFromAudioUrl(aodUrl);
                                            Timber.d("Playlist: %s", playList);
                                            String licenseServer = null;
                                            if(aodUrl.getLicenseServer() != null)
                                                licenseServer = aodUrl.getLicenseServer();
                                            else if(GlobalVariables.CONTENT_PROXY_URL != null)
                                                licenseServer = GlobalVariables.CONTENT_PROXY_URL;
                                            Intent aodPlayerIntent = new Intent(ownDeviceActivity.getApplicationContext(), AodPlayerActivity.class);
                                            aodPlayerIntent.putExtra("play_list_extra", playList);
                                            aodPlayerIntent.putExtra("token_extra", ownDeviceActivity.mAuthManager.getToken());
                                            if(licenseServer != null)
                                                aodPlayerIntent.putExtra("license_server_extra", licenseServer);
                                            ownDeviceActivity.startActivity(aodPlayerIntent);

                                            break;
                                        }
                                        // TV and radio items carry a fixed status endpoint, and
                                        // their intents get neither a token nor a license server
                                        // extra.
                                        case TV: {
                                            PlayList playList = new PlayList();
                                            final TvItem tvItem = new TvItem(aodUrl.getMediaUrl(), aodUrl.getKeyName(), "https://media.portal.example/rest/tvisstreaming/");
                                            playList.add(tvItem);
                                            Intent aodPlayerIntent = new Intent(ownDeviceActivity.getApplicationContext(), AodPlayerActivity.class);
                                            aodPlayerIntent.putExtra("play_list_extra", playList);
                                            ownDeviceActivity.startActivity(aodPlayerIntent);
                                            break;
                                        }
                                        case RADIO: {
                                            // Used only to get the cover image URL derived from
                                            // the key name.
                                            RadioInfo radioInfo = new RadioInfo(aodUrl);
                                            PlayList playList = new PlayList();
                                            final RadioItem radioItem = new RadioItem(aodUrl.getMediaUrl(), aodUrl.getKeyName(), "https://media.portal.example/rest/radioisstreaming/", radioInfo.getCoverUrl());
                                            playList.add(radioItem);
                                            Intent aodPlayerIntent = new Intent(ownDeviceActivity.getApplicationContext(), AodPlayerActivity.class);
                                            aodPlayerIntent.putExtra("play_list_extra", playList);
                                            ownDeviceActivity.startActivity(aodPlayerIntent);
                                            break;
                                        }
                                        default:
                                            Timber.w("MediaType not supported!!!");
                                    }
                                }
                                // A null or unsupported media type only logs, and the URL is still
                                // consumed.
                                break;
                            }
                            case AODINETS:
                            // Both variants hand the media URL to whatever app handles ACTION_VIEW
                            // for it.
                            case AODINET: {
                                Timber.d("Url to open: %s", aodUrl.getMediaUrl());
                                ownDeviceActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(aodUrl.getMediaUrl())));
                                return true;
                            }
                            default:
                        }
                    }
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Forwards page load progress to the activity's progress overlay.
     */
    private static class MyWebChromeClient extends WebChromeClient {

        private final WeakReference<OwnDeviceActivity> mOwnDeviceActivityWeakReference;

        MyWebChromeClient(OwnDeviceActivity ownDeviceActivity) {
            this.mOwnDeviceActivityWeakReference = new WeakReference<>(ownDeviceActivity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Timber.d("onProgressChanged: %d", newProgress);

            OwnDeviceActivity ownDeviceActivity = mOwnDeviceActivityWeakReference.get();

            if(ownDeviceActivity != null) {
                // At 100 the overlay is hidden; below that the value passed on is doubled, so 30
                // becomes 60.
                if(newProgress == 100)
                    ownDeviceActivity.webViewLoadSuccessful();
                else
                    ownDeviceActivity.setWebViewLoadProgress(newProgress * 2);
            }
        }
    }

    public static class WebAppInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        WebAppInterface(Context context) {
            mContext = context;
        }

        /** Change the system locale from the web page */
        @JavascriptInterface
        public void changeLanguage(String lang_code) {
            try {
                // Uses reflection to get the default ActivityManagerNative, read its
                // Configuration, set the locale and userSetLocale fields, and push it back with
                // updateConfiguration. Any missing class, method, field or permission lands in the
                // catch, and nothing is reported back to the page.
                Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
                Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
                Object config = am.getClass().getMethod("getConfiguration").invoke(am);

                // lang_code is used as a bare language code, such as "de", with no country part.
                Locale loc = new Locale(lang_code);
                config.getClass().getDeclaredField("locale").set(config, loc);
                config.getClass().getDeclaredField("userSetLocale").setBoolean(config, true);
                am.getClass().getMethod("updateConfiguration", Configuration.class).invoke(am, config);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void loadFinished() {
            Timber.d("Web sent loadFinished signal!");
        }
    }
}
