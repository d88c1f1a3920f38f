/*
 * Reports the start and end of a media session to a statistics server. Each instance holds one
 * content item's url, keyname and type. initEvent queues a POST whose JSON body comes from
 * createRequestJson and keeps the event id from the reply, and closeEvent queues a PUT that closes
 * that id and clears it. All instances share one lazily created background HandlerThread, so
 * requests run off the caller's thread in the order they were posted. closeEvent only sends
 * something after an earlier initEvent got an OK reply with an event id.
 */
package com.dalvitra.aodhybrid.statistics;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.dalvitra.aodhybrid.Constants;
import com.dalvitra.aodhybrid.GlobalVariables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Statistics {

    /**
     * Shared by every instance and never stopped once created, so requests from all instances
     * queue on this one thread in posting order.
     */
    private static HandlerThread handlerThread = null;
    private static Handler handler = null;

    private String contentUrl;
    private String keyname;
    /**
     * Set only by a successful init reply and cleared only by a successful close; null means no
     * open session, which is what both requests check.
     */
    private String eventId;
    private String mediaType;

    public Statistics(String url, String keyname, String type) {
        this.contentUrl = url;
        this.keyname = keyname;
        this.mediaType = type;

        Timber.d("Content url: %s", this.contentUrl);
        Timber.d("Content keyname: %s", this.keyname);
    }

    /**
     * getLooper blocks until the started thread has prepared its looper, so the Handler can be
     * built right after start().
     */
    private static Handler getStatisticsHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("Statistics Handler Thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }
        return handler;
    }

    /**
     * Returns at once; the network call runs later on the statistics thread, so eventId is not yet
     * set when this returns.
     */
    public void initEvent() {
        getStatisticsHandler().post(new Runnable() {
            @Override
            public void run() {
                Statistics.this.initRequest();
            }
        });
    }

    private void initRequest() {
        Timber.d("Init request");

        // A second initEvent while a session is open sends nothing and keeps the first id.
        if (eventId == null) {
            HttpsURLConnection con = null;
            try {
                Timber.d("Connecting to: %s", "https://stats.example/api/event");
                URL url = new URL("https://stats.example/api/event");
                con = (HttpsURLConnection) url.openConnection();
                con.setRequestProperty("User-Agent", GlobalVariables.USER_AGENT);
                con.setConnectTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                con.setReadTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                con.setRequestMethod("POST");
                con.setDoOutput(true);

                /* Create the json request and send it to the server */
                OutputStreamWriter out = new OutputStreamWriter(
                        con.getOutputStream());
                // Null only when building the JSON failed; then nothing is written and no response
                // is read.
                String streamData = createRequestJson(this.contentUrl, this.keyname, this.mediaType);

                if (streamData != null) {
                    Timber.d("Request: %s", streamData);
                    out.write(streamData, 0, streamData.length());
                    out.flush();

                    /* Request to server */
                    int responseCode = con.getResponseCode();
                    Timber.d("Response Code: %d", responseCode);

                    // Any non-200 code leaves eventId null, so a later initEvent will try again.
                    if (responseCode == HttpsURLConnection.HTTP_OK) {
                        InputStream in = new BufferedInputStream(con.getInputStream());
                        String jsonResponse = readStream(in);
                        in.close();

                        Timber.d("Init request response: %s", jsonResponse);
                        JSONObject json = new JSONObject(jsonResponse);
                        // getString throws JSONException when "event_id" is missing; the catch
                        // below then leaves eventId null.
                        this.eventId = json.getString("event_id");
                        Timber.d("Event id: %s", eventId);
                    }
                }
            } catch (IOException | JSONException e) {
                Timber.e("Error requesting the stat init for keyname: %s", this.keyname);
            } finally {
                if (con != null) con.disconnect();
            }
        } else {
            Timber.d("Request already made");
        }
    }

    public void closeEvent() {
        Timber.d("closeEvent");
        getStatisticsHandler().post(new Runnable() {
            @Override
            public void run() {
                Statistics.this.closeRequest();
            }
        });
    }

    /**
     * Sends a PUT with no body, with the event id appended to the path.
     */
    private void closeRequest() {
        Timber.d("Close request");
        if (eventId != null) {
            Timber.d("Close event: %s", eventId);
            HttpsURLConnection con = null;
            try {
                Timber.d("Connecting to: %s%s", "https://stats.example/api/event_close/", eventId);
                URL url = new URL("https://stats.example/api/event_close/" + eventId);
                con = (HttpsURLConnection) url.openConnection();
                con.setRequestProperty("User-Agent", GlobalVariables.USER_AGENT);
                con.setConnectTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                con.setReadTimeout(GlobalVariables.HTTP_TIMEOUT * 1000);
                con.setRequestMethod("PUT");

                /* Request to server */
                int responseCode = con.getResponseCode();
                Timber.d("Response Code: %d", responseCode);

                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    InputStream in = new BufferedInputStream(con.getInputStream());
                    String jsonResponse = readStream(in);
                    in.close();

                    Timber.d("Close request response: %s", jsonResponse);
                    // On any failure eventId stays set, so a later closeEvent retries the same id
                    // and initRequest keeps skipping new sessions.
                    eventId = null; // Reset the value for the next request
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) con.disconnect();
            }
        } else {
            Timber.d("Nothing to close");
        }
    }

    /**
     * A non-null mediaType always gives "media/radio"; otherwise the first matching substring in
     * this order wins. For example, a url holding both "music" and "live" gives "media/music",
     * because "music" is tested first. With no match object_type stays null, and org.json's put
     * drops a key whose value is null, so the JSON then has no object_type field.
     */
    private static String createRequestJson(String url, String keyname, String mediaType) {
        //Regular video
        String event_desc = "media_session";
        String object_type = null;
        String object_format = null;

        if(mediaType != null){
            object_type = "media/radio";
        }else if (url.contains("music")) {
            object_type = "media/music";
        } else if (url.contains("podcast")) {
            object_type = "media/podcast";
        } else if (url.contains("audiobook")) {
            object_type = "media/audiobook";
        } else if (url.contains("movie")) {
            object_type = "media/movie";
        } else if (url.contains("tvshows")) {
            object_type = "media/tvshows";
        } else if (url.contains("live")) {
            object_type = "media/tv";
        } else if (url.contains("preroll")){
            //Is a Pre roll
            event_desc = "object_session";
            object_type = "object";
            object_format = "preroll";
        }


        String language = Locale.getDefault().getLanguage();
        JSONObject json = new JSONObject();
        try {
            String browser;
            String platform;
            if (GlobalVariables.USER_AGENT == Constants.USER_AGENT_BUSPAD) {
                platform = "Coachtab";
                browser = "CoachtabHybridApp";
            } else {
                browser = "hybridapp";
                // Keeps only the major version: RELEASE "8.1.0" has a dot at index 1, giving
                // "Android/8", while "11" has no dot and gives "Android/11".
                platform = (Build.VERSION.RELEASE.indexOf('.') != -1) ?
                                    "Android/" + Build.VERSION.RELEASE.substring(0, Build.VERSION.RELEASE.indexOf('.'))
                                    : "Android/" + Build.VERSION.RELEASE;
            }

            json.put("referral_url", "undefined")
                .put("event_desc", event_desc)
                .put("event_type", "temporal")
                .put("event_url", "undefined")
                .put("metadata_browser", browser)
                .put("metadata_language", language)
                .put("metadata_platform", platform)
                .put("metadata_version", "3.2.6 (Android " + Build.VERSION.RELEASE + ")")
                .put("object_id", keyname)
                .put("object_type", object_type);
            if (object_format != null) {
                json.put("object_format", object_format);
            }
             // toString(2) indents by two spaces and writes slashes as "\/"; the replace turns
             // "media\/music" back into "media/music".
             return json.toString(2).replace("\\/","/");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads one byte per call until read returns -1 at end of stream, appending each byte as one
     * char.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        int ch;

        ch = is.read();
        while (ch != -1) {
            sb.append((char) ch);
            ch = is.read();
        }

        return sb.toString();
    }
}
