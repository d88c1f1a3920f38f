/*
 * Keeps app settings in a Java properties file at a fixed device path and mirrors them into static
 * fields of GlobalVariables, which act as the shared state. loadPersistentConfigFile copies the
 * file's keys into those fields at startup, then reconciles seat id and wifi group with the
 * Android default shared preferences, writing the file back when that completes both.
 * loadLocalConfig merges a JSON object into the same fields, counts the values that actually
 * differ, and calls savePersistentConfigFile when any did. savePersistentConfigFile rebuilds the
 * whole file from the fields. Both the load and save paths call createInitialPersistentFile first
 * when the path is not a regular file.
 */
package com.dalvitra.aodhybrid.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.dalvitra.aodhybrid.GlobalVariables;
import com.dalvitra.aodhybridapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PersistentConfig {

    // properties keys
    public interface KEYS {
        /**
         * Most of these keys serve both as property names in the file and as top-level JSON names
         * in loadLocalConfig. The JSON carries wifi groups in a nested "wifiGroups" array with its
         * own field names, so the GROUP_* keys below are used only in the properties file.
         */
        String DEMO_MODE = "demoMode";
        String CONFIG_MENU_PASSWORD = "configMenuPassword";
        /**
         * Seat id is read from the file and from shared preferences, but loadLocalConfig never
         * reads it from JSON.
         */
        String SEAT_ID = "seatId";
        String WIFI_GROUP = "wifiGroup";
        String APP_STARTUP_DELAY = "appStartupDelay";
        String HTTP_TIMEOUT = "httpTimeout";
        String WEB_LOAD_TIMEOUT = "webLoadTimeout";
        String CHECKING_SERVER_PERIOD = "checkingServerPeriod";
        String CONFIG_PERIOD = "configPeriod";
        String HEARTBEAT_PERIOD = "heartbeatPeriod";
        String WEB_RELOADS = "webReloads";
        /**
         * GROUP_11, GROUP_12 and GROUP_13 hold the entries at index 0, 1 and 2 of the JSON
         * "wifiGroups" array.
         */
        String GROUP_11_NAME = "group11Name";
        String GROUP_11_SSID_NAME = "group11SSIDName";
        String GROUP_11_SSID_ENC = "group11SSIDEnc";
        String GROUP_11_SSID_PASS = "group11SSIDPass";
        String GROUP_12_NAME = "group12Name";
        String GROUP_12_SSID_NAME = "group12SSIDName";
        String GROUP_12_SSID_ENC = "group12SSIDEnc";
        String GROUP_12_SSID_PASS = "group12SSIDPass";
        String GROUP_13_NAME = "group13Name";
        String GROUP_13_SSID_NAME = "group13SSIDName";
        String GROUP_13_SSID_ENC = "group13SSIDEnc";
        String GROUP_13_SSID_PASS = "group13SSIDPass";
    }

    /**
     * Only keys present in the file overwrite a global, so a missing key keeps the field's current
     * value. A bad number stops the whole load partway. For example, with "httpTimeout=abc",
     * HTTP_TIMEOUT and every key read after it stay unchanged, and the preference step never runs.
     */
    public static void loadPersistentConfigFile(Context context) {
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            // check if file is already created
            File f = new File("/data/owndevice/appConfig.properties");
            // A missing path, or one that names a directory, gets an empty file here so the
            // FileInputStream below does not throw FileNotFoundException. An empty file loads no
            // keys and leaves every global as it was.
            if(!f.isFile()){
                createInitialPersistentFile();
            }

            // load the file
            fis = new FileInputStream("/data/owndevice/appConfig.properties");
            prop.load(fis);

            // load properties
            if(prop.containsKey(KEYS.DEMO_MODE)) {
                // Boolean.valueOf yields true only for "true" in any letter case; any other text,
                // such as "1" or "yes", sets false.
                GlobalVariables.DEMO_MODE = Boolean.valueOf(prop.getProperty(KEYS.DEMO_MODE));
            }
            if(prop.containsKey(KEYS.CONFIG_MENU_PASSWORD)) {
                GlobalVariables.CONFIG_MENU_PASSWORD = prop.getProperty(KEYS.CONFIG_MENU_PASSWORD);
            }
            if(prop.containsKey(KEYS.APP_STARTUP_DELAY)) {
                // Integer.valueOf throws NumberFormatException on non-numeric or out-of-range
                // text. The outer catch handles it, so none of the keys after it are applied.
                GlobalVariables.APP_STARTUP_DELAY = Integer.valueOf(prop.getProperty(KEYS.APP_STARTUP_DELAY));
            }
            if(prop.containsKey(KEYS.HTTP_TIMEOUT)) {
                GlobalVariables.HTTP_TIMEOUT = Integer.valueOf(prop.getProperty(KEYS.HTTP_TIMEOUT));
            }
            if(prop.containsKey(KEYS.WEB_LOAD_TIMEOUT)) {
                GlobalVariables.WEB_LOAD_TIMEOUT = Integer.valueOf(prop.getProperty(KEYS.WEB_LOAD_TIMEOUT));
            }
            if(prop.containsKey(KEYS.CHECKING_SERVER_PERIOD)) {
                GlobalVariables.CHECKING_SERVER_PERIOD = Integer.valueOf(prop.getProperty(KEYS.CHECKING_SERVER_PERIOD));
            }
            if(prop.containsKey(KEYS.CONFIG_PERIOD)) {
                GlobalVariables.CONFIG_PERIOD = Integer.valueOf(prop.getProperty(KEYS.CONFIG_PERIOD));
            }
            if(prop.containsKey(KEYS.HEARTBEAT_PERIOD)) {
                GlobalVariables.HEARTBEAT_PERIOD = Integer.valueOf(prop.getProperty(KEYS.HEARTBEAT_PERIOD));
            }
            if(prop.containsKey(KEYS.WEB_RELOADS)) {
                GlobalVariables.WEB_RELOADS = Integer.valueOf(prop.getProperty(KEYS.WEB_RELOADS));
            }
            if(prop.containsKey(KEYS.GROUP_11_NAME)) {
                GlobalVariables.GROUP_11_NAME = prop.getProperty(KEYS.GROUP_11_NAME);
            }
            if(prop.containsKey(KEYS.GROUP_11_SSID_NAME)) {
                GlobalVariables.GROUP_11_SSID_NAME = prop.getProperty(KEYS.GROUP_11_SSID_NAME);
            }
            if(prop.containsKey(KEYS.GROUP_11_SSID_ENC)) {
                GlobalVariables.GROUP_11_SSID_ENC = prop.getProperty(KEYS.GROUP_11_SSID_ENC);
            }
            if(prop.containsKey(KEYS.GROUP_11_SSID_PASS)) {
                GlobalVariables.GROUP_11_SSID_PASS = prop.getProperty(KEYS.GROUP_11_SSID_PASS);
            }
            if(prop.containsKey(KEYS.GROUP_12_NAME)) {
                GlobalVariables.GROUP_12_NAME = prop.getProperty(KEYS.GROUP_12_NAME);
            }
            if(prop.containsKey(KEYS.GROUP_12_SSID_NAME)) {
                GlobalVariables.GROUP_12_SSID_NAME = prop.getProperty(KEYS.GROUP_12_SSID_NAME);
            }
            if(prop.containsKey(KEYS.GROUP_12_SSID_ENC)) {
                GlobalVariables.GROUP_12_SSID_ENC = prop.getProperty(KEYS.GROUP_12_SSID_ENC);
            }
            if(prop.containsKey(KEYS.GROUP_12_SSID_PASS)) {
                GlobalVariables.GROUP_12_SSID_PASS = prop.getProperty(KEYS.GROUP_12_SSID_PASS);
            }
            if(prop.containsKey(KEYS.GROUP_13_NAME)) {
                GlobalVariables.GROUP_13_NAME = prop.getProperty(KEYS.GROUP_13_NAME);
            }
            if(prop.containsKey(KEYS.GROUP_13_SSID_NAME)) {
                GlobalVariables.GROUP_13_SSID_NAME = prop.getProperty(KEYS.GROUP_13_SSID_NAME);
            }
            if(prop.containsKey(KEYS.GROUP_13_SSID_ENC)) {
                GlobalVariables.GROUP_13_SSID_ENC = prop.getProperty(KEYS.GROUP_13_SSID_ENC);
            }
            if(prop.containsKey(KEYS.GROUP_13_SSID_PASS)) {
                GlobalVariables.GROUP_13_SSID_PASS = prop.getProperty(KEYS.GROUP_13_SSID_PASS);
            }
            if(prop.containsKey(KEYS.SEAT_ID)) {
                GlobalVariables.SEAT_ID = prop.getProperty(KEYS.SEAT_ID);
            }
            // a stored "null" string means the value is unset
            if((GlobalVariables.SEAT_ID != null) && (GlobalVariables.SEAT_ID.equals("null"))){
                // The check runs whether or not the key was in the file, so a "null" text already
                // held in the global is cleared as well.
                GlobalVariables.SEAT_ID = null;
            }
            if(prop.containsKey(KEYS.WIFI_GROUP)) {
                GlobalVariables.WIFI_GROUP = prop.getProperty(KEYS.WIFI_GROUP);
            }
            // Same rule as for seat id: the literal text "null" becomes a real null, so the branch
            // below treats the wifi group as unknown.
            if((GlobalVariables.WIFI_GROUP != null) && (GlobalVariables.WIFI_GROUP.equals("null"))){
                GlobalVariables.WIFI_GROUP = null;
            }

            //Preferences
            //store seat id and wifi group in the android preferences if both are known,
            //otherwise fill the missing values from the preferences
            if( (GlobalVariables.SEAT_ID != null) && (GlobalVariables.WIFI_GROUP != null) ){
                // The key names come from string resources, so they must match those used by the
                // settings screen. commit writes synchronously, and its boolean result is ignored.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor spe = sp.edit();
                spe.putString(context.getString(R.string.settings_seat_id_key), GlobalVariables.SEAT_ID);
                spe.putString(context.getString(R.string.settings_wifi_group_key), GlobalVariables.WIFI_GROUP);
                spe.commit();

            }
            else {
                // This branch runs when either value is still null. A non-empty stored preference
                // replaces the global even when the file already supplied that value. For example,
                // file seatId=A12 with no wifiGroup, and preferences seat B3 and group G1, gives
                // SEAT_ID=B3 and WIFI_GROUP=G1, and then the file is saved.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                String seat_id = sp.getString(context.getString(R.string.settings_seat_id_key), null);
                String wifi_group = sp.getString(context.getString(R.string.settings_wifi_group_key), null);
                // An empty preference string counts as absent, the same as a missing one, so it
                // never overwrites the global.
                if( (seat_id != null) && (!seat_id.equals("")) ) GlobalVariables.SEAT_ID = seat_id;
                if( (wifi_group != null) && (!wifi_group.equals("")) ) GlobalVariables.WIFI_GROUP = wifi_group;
                if( (GlobalVariables.SEAT_ID != null) && (GlobalVariables.WIFI_GROUP != null) ) {
                    // Once both values are known, they are written to the file, so the next load
                    // takes the first branch and pushes them into preferences.
                    savePersistentConfigFile();
                }
            }


        } catch (Exception ex) {
            // Catching Exception also covers runtime errors such as NumberFormatException. The
            // method then returns normally with whatever globals were set before the failure.
            Timber.e(ex,  "Cannot read persistent properties");
        } finally {
            if (fis != null) {
                try {
                    // The input stream is closed even when loading stopped early. A close failure
                    // is only printed.
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * A fresh Properties is filled from the globals alone, so any key in the old file that is not
     * set below is dropped on save. Failures are logged and not rethrown, so callers get no signal
     * that the write did not happen.
     */
    public static void savePersistentConfigFile() {
        Properties prop = new Properties();
        FileOutputStream fos = null;
        try {
            // check if file is already created
            File f = new File("/data/owndevice/appConfig.properties");
            // FileOutputStream would create a missing file on its own. Going through
            // createInitialPersistentFile also applies the owner-only permissions.
            if(!f.isFile()){
                createInitialPersistentFile();
            }

            // write properties
            fos = new FileOutputStream("/data/owndevice/appConfig.properties");
            prop.setProperty(KEYS.DEMO_MODE, String.valueOf(GlobalVariables.DEMO_MODE));
            prop.setProperty(KEYS.CONFIG_MENU_PASSWORD, GlobalVariables.CONFIG_MENU_PASSWORD);
            prop.setProperty(KEYS.APP_STARTUP_DELAY, String.valueOf(GlobalVariables.APP_STARTUP_DELAY));
            prop.setProperty(KEYS.HTTP_TIMEOUT, String.valueOf(GlobalVariables.HTTP_TIMEOUT));
            prop.setProperty(KEYS.WEB_LOAD_TIMEOUT, String.valueOf(GlobalVariables.WEB_LOAD_TIMEOUT));
            prop.setProperty(KEYS.CHECKING_SERVER_PERIOD, String.valueOf(GlobalVariables.CHECKING_SERVER_PERIOD));
            prop.setProperty(KEYS.CONFIG_PERIOD, String.valueOf(GlobalVariables.CONFIG_PERIOD));
            prop.setProperty(KEYS.HEARTBEAT_PERIOD, String.valueOf(GlobalVariables.HEARTBEAT_PERIOD));
            prop.setProperty(KEYS.WEB_RELOADS, String.valueOf(GlobalVariables.WEB_RELOADS));
            // String.valueOf turns a null field into the text "null". loadPersistentConfigFile
            // reads that back as the string "null" for group keys, because only seat id and wifi
            // group convert it back to null.
            prop.setProperty(KEYS.GROUP_11_NAME, String.valueOf(GlobalVariables.GROUP_11_NAME));
            prop.setProperty(KEYS.GROUP_11_SSID_NAME, String.valueOf(GlobalVariables.GROUP_11_SSID_NAME));
            prop.setProperty(KEYS.GROUP_11_SSID_ENC, String.valueOf(GlobalVariables.GROUP_11_SSID_ENC));
            prop.setProperty(KEYS.GROUP_11_SSID_PASS, String.valueOf(GlobalVariables.GROUP_11_SSID_PASS));
            prop.setProperty(KEYS.GROUP_12_NAME, String.valueOf(GlobalVariables.GROUP_12_NAME));
            prop.setProperty(KEYS.GROUP_12_SSID_NAME, String.valueOf(GlobalVariables.GROUP_12_SSID_NAME));
            prop.setProperty(KEYS.GROUP_12_SSID_ENC, String.valueOf(GlobalVariables.GROUP_12_SSID_ENC));
            prop.setProperty(KEYS.GROUP_12_SSID_PASS, String.valueOf(GlobalVariables.GROUP_12_SSID_PASS));
            prop.setProperty(KEYS.GROUP_13_NAME, String.valueOf(GlobalVariables.GROUP_13_NAME));
            prop.setProperty(KEYS.GROUP_13_SSID_NAME, String.valueOf(GlobalVariables.GROUP_13_SSID_NAME));
            prop.setProperty(KEYS.GROUP_13_SSID_ENC, String.valueOf(GlobalVariables.GROUP_13_SSID_ENC));
            prop.setProperty(KEYS.GROUP_13_SSID_PASS, String.valueOf(GlobalVariables.GROUP_13_SSID_PASS));
            // A null seat id or wifi group is left out of the file, so on the next load the key is
            // absent and the global keeps its current value.
            if(GlobalVariables.SEAT_ID != null) {
                prop.setProperty(KEYS.SEAT_ID, String.valueOf(GlobalVariables.SEAT_ID));
            }
            if(GlobalVariables.WIFI_GROUP != null) {
                prop.setProperty(KEYS.WIFI_GROUP, String.valueOf(GlobalVariables.WIFI_GROUP));
            }
            // Properties.store escapes special characters. With a null comment, it writes only its
            // timestamp comment line before the entries.
            prop.store(fos, null);

        } catch (Exception ex) {
            // If the write fails after the stream was opened, the file may already have been
            // truncated.
            Timber.e(ex, "Cannot save persistent properties");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * The same hard-coded path appears in all three file methods and must stay identical.
     * createNewFile returns false without error when the file already exists, and that result is
     * ignored. A missing parent directory makes it throw IOException, which is only printed.
     */
    public static void createInitialPersistentFile() {
        try {
            File f = new File("/data/owndevice/appConfig.properties");
            //create the file
            f.createNewFile();
            //make file readable and writable by its owner alone
            f.setExecutable(false, false);
            // Each permission is first cleared for everyone and then granted to the owner only.
            // Reversing either pair would leave the owner without read or write access, or leave
            // others with it. The boolean results of these calls are not checked.
            f.setReadable(false, false);
            f.setReadable(true, true);
            f.setWritable(false, false);
            f.setWritable(true, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Load the JSON configuration
     *
     * @param localConfig the local configuration
     * @return the number of changed properties in the persistent file
     */
    public static int loadLocalConfig(JSONObject localConfig) {

        // A field counts only when its new value differs from the current one, so applying the
        // same JSON twice returns 0 the second time and skips the file write. For example,
        // {"httpTimeout":30,"webReloads":5} with HTTP_TIMEOUT already 30 and WEB_RELOADS 3 returns
        // 1 and saves.
        int nChanges = 0;
        try {
            // general settings
            if(localConfig.has(KEYS.DEMO_MODE)) {
                // A value that cannot be read as a boolean throws JSONException, which jumps to
                // the catch and skips every later key. Changes made before that point stay in the
                // globals and are still counted and saved.
                boolean _demoMode = localConfig.getBoolean(KEYS.DEMO_MODE);
                if (_demoMode != GlobalVariables.DEMO_MODE) {
                    GlobalVariables.DEMO_MODE = _demoMode;
                    nChanges++;
                }
            }
            if(localConfig.has(KEYS.CONFIG_MENU_PASSWORD)) {
                String _configMenuPassword = localConfig.getString(KEYS.CONFIG_MENU_PASSWORD);
                // The equals call is on the JSON value, so a null global counts as a change.
                if (!_configMenuPassword.equals(GlobalVariables.CONFIG_MENU_PASSWORD)) {
                    GlobalVariables.CONFIG_MENU_PASSWORD = _configMenuPassword;
                    nChanges++;
                }
            }
            if(localConfig.has(KEYS.APP_STARTUP_DELAY)) {
                // A non-numeric value throws JSONException, with the same effect on later keys as
                // above.
                int _appStartupDelay = localConfig.getInt(KEYS.APP_STARTUP_DELAY);
                if (_appStartupDelay != GlobalVariables.APP_STARTUP_DELAY) {
                    GlobalVariables.APP_STARTUP_DELAY = _appStartupDelay;
                    nChanges++;
                }
            }

            // intervals and timeout values
            if(localConfig.has(KEYS.HTTP_TIMEOUT)) {
                int _httpTimeout = localConfig.getInt(KEYS.HTTP_TIMEOUT);
                if (_httpTimeout != GlobalVariables.HTTP_TIMEOUT) {
                    GlobalVariables.HTTP_TIMEOUT = _httpTimeout;
                    nChanges++;
                }
            }
            if(localConfig.has(KEYS.WEB_LOAD_TIMEOUT)) {
                int _webLoadTimeout = localConfig.getInt(KEYS.WEB_LOAD_TIMEOUT);
                if (_webLoadTimeout != GlobalVariables.WEB_LOAD_TIMEOUT) {
                    GlobalVariables.WEB_LOAD_TIMEOUT = _webLoadTimeout;
                    nChanges++;
                }
            }
            if(localConfig.has(KEYS.CHECKING_SERVER_PERIOD)) {
                int _checkingServerPeriod = localConfig.getInt(KEYS.CHECKING_SERVER_PERIOD);
                if (_checkingServerPeriod != GlobalVariables.CHECKING_SERVER_PERIOD) {
                    GlobalVariables.CHECKING_SERVER_PERIOD = _checkingServerPeriod;
                    nChanges++;
                }
            }
            if(localConfig.has(KEYS.CONFIG_PERIOD)) {
                int _configPeriod = localConfig.getInt(KEYS.CONFIG_PERIOD);
                if (_configPeriod != GlobalVariables.CONFIG_PERIOD) {
                    GlobalVariables.CONFIG_PERIOD = _configPeriod;
                    nChanges++;
                }
            }
            if(localConfig.has(KEYS.HEARTBEAT_PERIOD)) {
                int _heartbeatPeriod = localConfig.getInt(KEYS.HEARTBEAT_PERIOD);
                if (_heartbeatPeriod != GlobalVariables.HEARTBEAT_PERIOD) {
                    GlobalVariables.HEARTBEAT_PERIOD = _heartbeatPeriod;
                    nChanges++;
                }
            }

            // wifi groups
            if(localConfig.has("wifiGroups")) {
                JSONArray _wifiGroups = localConfig.getJSONArray("wifiGroups");
                // With fewer than three entries the whole array is ignored. Entries beyond the
                // third are never read. A non-object element makes getJSONObject throw
                // JSONException.
                if(_wifiGroups.length() >= 3){
                    JSONObject i1 = _wifiGroups.getJSONObject(0);
                    JSONObject i2 = _wifiGroups.getJSONObject(1);
                    JSONObject i3 = _wifiGroups.getJSONObject(2);
                    // All four fields must be present, or this group is skipped while the other
                    // two are still applied. Each field is compared and counted on its own, so one
                    // group adds from 0 to 4 changes.
                    if( i1.has("group") && i1.has("wifiSSIDname") && i1.has("wifiSSIDenc") && i1.has("wifiSSIDpass") ) {
                        String _groupName = i1.getString("group");
                        if (!GlobalVariables.GROUP_11_NAME.equals(_groupName)) {
                            GlobalVariables.GROUP_11_NAME = _groupName;
                            nChanges++;
                        }
                        String _ssidName = i1.getString("wifiSSIDname");
                        if (!GlobalVariables.GROUP_11_SSID_NAME.equals(_ssidName)) {
                            GlobalVariables.GROUP_11_SSID_NAME = _ssidName;
                            nChanges++;
                        }
                        String _ssidEnc = i1.getString("wifiSSIDenc");
                        if (!GlobalVariables.GROUP_11_SSID_ENC.equals(_ssidEnc)) {
                            GlobalVariables.GROUP_11_SSID_ENC = _ssidEnc;
                            nChanges++;
                        }
                        String _ssidPass = i1.getString("wifiSSIDpass");
                        if (!GlobalVariables.GROUP_11_SSID_PASS.equals(_ssidPass)) {
                            GlobalVariables.GROUP_11_SSID_PASS = _ssidPass;
                            nChanges++;
                        }
                    }
                    if( i2.has("group") && i2.has("wifiSSIDname") && i2.has("wifiSSIDenc") && i2.has("wifiSSIDpass") ) {
                        String _groupName = i2.getString("group");
                        if (!GlobalVariables.GROUP_12_NAME.equals(_groupName)) {
                            GlobalVariables.GROUP_12_NAME = _groupName;
                            nChanges++;
                        }
                        String _ssidName = i2.getString("wifiSSIDname");
                        if (!GlobalVariables.GROUP_12_SSID_NAME.equals(_ssidName)) {
                            GlobalVariables.GROUP_12_SSID_NAME = _ssidName;
                            nChanges++;
                        }
                        String _ssidEnc = i2.getString("wifiSSIDenc");
                        if (!GlobalVariables.GROUP_12_SSID_ENC.equals(_ssidEnc)) {
                            GlobalVariables.GROUP_12_SSID_ENC = _ssidEnc;
                            nChanges++;
                        }
                        String _ssidPass = i2.getString("wifiSSIDpass");
                        if (!GlobalVariables.GROUP_12_SSID_PASS.equals(_ssidPass)) {
                            GlobalVariables.GROUP_12_SSID_PASS = _ssidPass;
                            nChanges++;
                        }
                    }
                    if( i3.has("group") && i3.has("wifiSSIDname") && i3.has("wifiSSIDenc") && i3.has("wifiSSIDpass") ) {
                        String _groupName = i3.getString("group");
                        if (!GlobalVariables.GROUP_13_NAME.equals(_groupName)) {
                            GlobalVariables.GROUP_13_NAME = _groupName;
                            nChanges++;
                        }
                        String _ssidName = i3.getString("wifiSSIDname");
                        if (!GlobalVariables.GROUP_13_SSID_NAME.equals(_ssidName)) {
                            GlobalVariables.GROUP_13_SSID_NAME = _ssidName;
                            nChanges++;
                        }
                        String _ssidEnc = i3.getString("wifiSSIDenc");
                        if (!GlobalVariables.GROUP_13_SSID_ENC.equals(_ssidEnc)) {
                            GlobalVariables.GROUP_13_SSID_ENC = _ssidEnc;
                            nChanges++;
                        }
                        String _ssidPass = i3.getString("wifiSSIDpass");
                        if (!GlobalVariables.GROUP_13_SSID_PASS.equals(_ssidPass)) {
                            GlobalVariables.GROUP_13_SSID_PASS = _ssidPass;
                            nChanges++;
                        }
                    }
                }
            }

            // wifi group
            if(localConfig.has(KEYS.WIFI_GROUP)) {
                // A wifi group given in JSON replaces the global, and a null global counts as a
                // change. An error in the wifiGroups block above skips this step.
                String _wifiGroup = localConfig.getString(KEYS.WIFI_GROUP);
                if(!_wifiGroup.equals(GlobalVariables.WIFI_GROUP)) {
                    GlobalVariables.WIFI_GROUP = _wifiGroup;
                    nChanges++;
                }
            }

            // web reloads
            if(localConfig.has(KEYS.WEB_RELOADS)) {
                // Web reloads is read last, so a JSONException in any earlier block leaves it
                // unchanged.
                int _webReloads = localConfig.getInt(KEYS.WEB_RELOADS);
                if (_webReloads != GlobalVariables.WEB_RELOADS) {
                    GlobalVariables.WEB_RELOADS = _webReloads;
                    nChanges++;
                }
            }

        } catch (JSONException e) {
            // Only a fixed message is logged, not the exception. Processing continues to the save
            // step with the count reached so far.
            Timber.w("Error parsing config file");
        }

        // save changes to the persistent file
        if(nChanges > 0){
            Timber.d("changes detected, saving persistent file: " + nChanges);
            savePersistentConfigFile();
        }

        // The result is the number of fields whose value changed, not the number of keys present
        // in the JSON.
        return nChanges;
    }

}
