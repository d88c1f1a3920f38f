/*
 * Static helpers that gather device diagnostics: a version label for a text view, the first output
 * line of two system binaries, and a JSON heartbeat body. getHeartbeatPostData combines wifi
 * details from WifiManager, the platform from getPlatform, the dotted IP from getIpAddress and
 * values held in GlobalVariables into one object named after the device's MAC address. The shell
 * helpers run a command, read one line and fall back to a default when the call fails.
 */
package com.dalvitra.aodhybrid.diags;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalvitra.aodhybrid.GlobalVariables;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Diags {
  public static void setTextInfoBottomLeft(TextView textView) {
    // Example: APP_VERSION "1.0", AZIMUTCONTROL_VERSION "2.3" and WIFI_GROUP "4" give "v1.0 - 2.3
    // - G4"; each null part is left out.
    String textInfoBL = "v";

    if (GlobalVariables.APP_VERSION != null) textInfoBL += GlobalVariables.APP_VERSION;

    if (GlobalVariables.AZIMUTCONTROL_VERSION != null) textInfoBL += " - " + GlobalVariables.AZIMUTCONTROL_VERSION;

    if (GlobalVariables.WIFI_GROUP != null) textInfoBL += " - G" + GlobalVariables.WIFI_GROUP;

    textView.setText(textInfoBL);
  }

  public static String getAzimutControlBVersion() {
    // Returned unchanged when the command cannot run or prints nothing.
    String version = "x.x";
    String command = "/system/bin/azimutcontrolb --version";

    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      String line = reader.readLine();
      // Only the first output line is read before the process is destroyed.
      process.destroy();
      if (line == null) return version;
      // "version: 1.2" yields "1.2"; a line without ": " is kept whole, and with several
      // separators only the second piece is used.
      String[] response = line.split(": ");

      if (response.length > 1) {
        version = response[1];
      } else {
        version = line;
      }
    } catch (IOException e) {
      Timber.e(e, "Error calling azimutcontrolb");
    }

    return version;
  }


  /**
   * Returns BOARD_PLATFORM by getprop
   */
  public static String getPlatform() {
    String platform = null;
    String command = "/system/bin/getprop ro.board.platform";

    try {
      Process process = Runtime.getRuntime().exec(command);
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      // Stays null when getprop prints nothing or exec fails.
      platform = reader.readLine();
      process.destroy();
    } catch (IOException e) {
      Timber.e(e, "Error calling getPlatform");
    }

    return platform;
  }

  /**
   * getHeartbeatPostData retrieves heartbeat postData
   *
   * Example of heartbeat message request post data:
   * {
   *  "name": "buspad_00:00:00:00:00:00",
   *  "value": {
   *    "ip": "ip",
   *    "azimutcontrol_version": "1.2.3",
   *    "hibrydapp_version": "1.2.3",
   *    "wifi_ssid": "odin",
   *    "wifi_group": "1",
   *    "platform": "rk3229",
   *    "seat": "56",
   *    "web_reloads": "2"
   *   }
   * }
   */
  public static String getHeartbeatPostData(Context context) {
    String postData = null;

    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

    String macAddress = wifiInfo.getMacAddress();
    String ssid = wifiInfo.getSSID();
    String ip = getIpAddress(wifiInfo.getIpAddress());
    String platform = getPlatform();

    String acVersion = GlobalVariables.AZIMUTCONTROL_VERSION;
    String appVersion = GlobalVariables.APP_VERSION;
    String seatId = GlobalVariables.SEAT_ID;
    String wifiGroup = GlobalVariables.WIFI_GROUP;
    int webReloads = GlobalVariables.WEB_RELOADS;

    // Seat and group fall back to empty strings so their keys are always present in the JSON.
    if (seatId == null) seatId = "";

    try {
      if (wifiGroup == null) wifiGroup = "";

      JSONObject value = new JSONObject();
      // JSONObject.put with a null value drops the key, so a null version or platform leaves its
      // entry out.
      value.put("azimutcontrol_version", acVersion)
           .put("web_reloads", webReloads)
           .put("hibrydapp_version", appVersion)
           .put("ip", ip)
           .put("platform", platform)
           .put("seat", seatId)
           .put("wifi_group", wifiGroup)
           .put("wifi_ssid", ssid.replaceAll("\"", ""));

      JSONObject param = new JSONObject();
      param.put("name", "buspad_" + macAddress)
           .put("value", value);

      // Two-space indent. Then each escaped "\/" becomes "/".
      postData = param.toString(2);
      postData = postData.replace("\\/", "/");
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return postData;
  }


  /**
   * Converts the little-endian integer IP from WifiInfo to dotted notation.
   */
  public static String getIpAddress(int ip_integer) {
    try {
      InetAddress inetAddress = InetAddress.getByAddress(BigInteger.valueOf(ip_integer).toByteArray());
      if (inetAddress == null) return "0.0.0.0";

      String[] rawIp = inetAddress.getHostAddress().split("\\.");
      if (rawIp.length < 4) return "0.0.0.0";

      ArrayList<String> invertedIp = new ArrayList<>();
      for (int i = rawIp.length - 1; i >= 0; i--) {
        invertedIp.add(rawIp[i]);
      }

      return TextUtils.join(".", invertedIp);
    } catch (UnknownHostException e) {
      e.printStackTrace();
    }

    return "0.0.0.0";
  }
}
