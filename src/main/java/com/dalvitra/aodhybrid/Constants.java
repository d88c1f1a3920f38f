/*
 * Fixed endpoint fragments, device file paths, user-agent strings and object-type names shared
 * across the app. The OWNDEVICE_ hosts end in a slash and their service paths have none, while the
 * api paths start with a slash and follow BASE_URL_APIBOD, which has no trailing slash.
 */
package com.dalvitra.aodhybrid;

import android.os.Build;

public class Constants {
    public static final String OWNDEVICE_HOST = "http://portal.example/";
    public static final String OWNDEVICE_HOST_SECURE = "https://portal.example/";
    /**
     * Ends with the parameter name, so a language code is appended directly, e.g. OWNDEVICE_HOST
     * plus this plus de.
     */
    public static final String OWNDEVICE_LANGUAGE = "index.phtml?lang=";
    public static final String OWNDEVICE_AUTH_SERVICE = "auth/";
    public static final String OWNDEVICE_OK_SERVICE = "ok.html";
    public static final String OWNDEVICE_TV_SIGNAL_SERVICE = "rest/tvisstreaming/";
    public static final String OWNDEVICE_RADIO_SIGNAL_SERVICE = "rest/radioisstreaming/";
    public static final String STATISTICS_SERVICE_OPEN = "/api/event";
    /**
     * The package name is appended right after the equals sign.
     */
    public static final String LAUNCHER_STATISTICS_SERVICE_PRE_OPEN = "/api/app_package?package_name=";
    public static final String STATISTICS_SERVICE_CLOSE = "/api/event_close/";
    public static final String WIDEVINE_GTS_DEFAULT_BASE_URI = "https://portal.example:8591/license/";
    public static final String CONFIG_SHIPPEDWEB_ENDPOINT = "/api/configs?config_id=shippedWeb";
    public static final String BUSPAD_HEARTBEAT_ENDPOINT = "/api/buspad_heartbeat";

    public static final String LOCAL_CONFIG_FILE = "/data/mediahub/device.cfg";
    public static final String PERSISTENT_CONFIG_FILENAME = "/data/mediahub/appConfig.properties";
    public static final String ISWEBLOADED_FILENAME = "/data/mediahub/iswebloaded";


    public static final String BASE_URL_APIBOD = "https://portal.example";
    /**
     * Build.VERSION.RELEASE is read once, when the class is initialized, giving for example
     * (Android 11) at the end.
     */
    public static final String USER_AGENT_HYBRIDAPP="DroidMediaHybridApp/3.2.6" +
            " (Android " + Build.VERSION.RELEASE + ")";

    public static final String USER_AGENT_BUSPAD="BuspadMediaHybridApp/3.2.6" +
            " (Android " + Build.VERSION.RELEASE + ")";

    /**
     * The media types reuse the lowercase names from AodUrl.MediaType, plus app, after a media/
     * prefix.
     */
    public static final String OBJECT_TYPE_PREROLL = "object";
    public static final String OBJECT_TYPE_RADIO = "media/radio";
    public static final String OBJECT_TYPE_MUSIC = "media/music";
    public static final String OBJECT_TYPE_TVSHOWS = "media/tvshows";
    public static final String OBJECT_TYPE_MOVIE = "media/movie";
    public static final String OBJECT_TYPE_APP = "media/app";
    public static final String OBJECT_TYPE_AUDIOBOOK = "media/audiobook";
    public static final String OBJECT_TYPE_PODCAST = "media/podcast";
    public static final String OBJECT_TYPE_TV = "media/tv";

}
