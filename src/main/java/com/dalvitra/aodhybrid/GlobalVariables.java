/*
 * Mutable static settings shared across the app, each with a plain default or none; AuthManager
 * reads HTTP_TIMEOUT and USER_AGENT from here. Fields without an initializer start as null, and
 * any code may overwrite any value at runtime.
 */
package com.dalvitra.aodhybrid;

import com.dalvitra.aodhybrid.settings.WifiSettingsUtils;

public class GlobalVariables {
    public static WifiSettingsUtils wifiSettingsUtils = null;
    public static int APP_STARTUP_DELAY = 30;
    /**
     * In seconds; AuthManager multiplies by 1000 for both its connect and read timeouts.
     */
    public static int HTTP_TIMEOUT = 60;
    public static String SEAT_ID;
    public static String APP_VERSION;
    public static String AZIMUTCONTROL_VERSION;
    public static String WIFI_GROUP;
    public static String GROUP_11_NAME = "11";
    public static String GROUP_12_NAME = "12";
    public static String GROUP_13_NAME = "13";
    public static String GROUP_11_SSID_NAME = "WIFI_SSID_11";
    public static String GROUP_11_SSID_PASS = "password_11";
    public static String GROUP_11_SSID_ENC = "wpa-psk2";
    public static String GROUP_12_SSID_NAME = "WIFI_SSID_12";
    public static String GROUP_12_SSID_PASS = "password_12";
    public static String GROUP_12_SSID_ENC = "wpa-psk2";
    public static String GROUP_13_SSID_NAME = "WIFI_SSID_13";
    public static String GROUP_13_SSID_PASS = "password_13";
    public static String GROUP_13_SSID_ENC = "wpa-psk2";
    public static int CONFIG_PERIOD = 300;
    public static String CONFIG_MENU_PASSWORD = "<CONFIG_MENU_PASSWORD>";
    /**
     * Has no default and stays null until assigned; AuthManager sends whatever it holds as the
     * User-Agent header.
     */
    public static String USER_AGENT;
    public static boolean DEMO_MODE = false;
    public static int CHECKING_SERVER_PERIOD = 60;
    public static int HEARTBEAT_PERIOD = 300;
    public static int WEB_LOAD_TIMEOUT = 300;
    public static int WEB_RELOADS = 0;

    public static String CONTENT_PROXY_URL  = "https://portal.example:8591/license/";
}
