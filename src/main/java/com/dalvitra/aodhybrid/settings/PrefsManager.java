package com.dalvitra.aodhybrid.settings;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import timber.log.Timber;

/**
 * This class manages the shared preferences storage. It backs up the shared preferences
 * in a file located in Environment.getExternalStorageDirectory() on the folder {@link #PREFS_DIR}
 * with the name {package_name}_preferences.xml.
 */
public class PrefsManager {

    /**
     * Directory name to save the preferences backups
     */
    public static final String PREFS_DIR = "Coachtab";

    /**
     * Shared preferences backup file extension
     */
    public static final String PREFS_FILE_EXTENSION = ".xml";

    /**
     * Shared preferences file tail name.
     */
    public static final String PREFS_FILE_TAIL = "_preferences";

    private final Context context;

    public PrefsManager(Context context) {
        this.context = context;
    }

    /**
     * Restore backup system shared preferences from the backup file
     */
    public void restorePrefs() {
        if(isExternalStorageReadable() && isExternalStorageWritable()) {
            File prefsStorageFile = getPrefsStorageFile();
            File prefsFile = getSharedPrefsFile();
            if(prefsStorageFile.exists()){
                try {
                    copy(prefsStorageFile, prefsFile);
                } catch (IOException e) {
                    Timber.e(e,"Error copying preferences file!");
                }
            }else{
                Timber.d("Prefs does NOT file exists!!!!");
            }
        }
    }

    /**
     * Save current shared preferences in the backup file
     */
    public void storePrefs() {
        if(isExternalStorageReadable() && isExternalStorageWritable()) {
            File prefsStorageFile = getPrefsStorageFile();
            File prefsFile = getSharedPrefsFile();
            if(prefsFile.exists()){
                try {
                    copy(prefsFile, prefsStorageFile);
                } catch (IOException e) {
                    Timber.e(e,"Error copying preferences file!");
                }
            }else{
                Timber.d("Prefs does NOT file exists!!!!");
            }
        }
    }

    /**
     * Get the backup preferences file. It also creates the preferences directory if it does not exist.
     * @return a {@link File} pointing to the preferences backup file
     */
    private File getPrefsStorageFile(){
        return new File(getPrefsStorageDir(), context.getPackageName() + PREFS_FILE_TAIL + PREFS_FILE_EXTENSION);
    }

    /**
     * Get system shared preferences file. It invokes the hidden method getSharedPrefsFile of the
     * context through Java Reflection, creating the parent directory if the file does not exist.
     * If the call fails it falls back to the {package_name}_preferences.xml file in the
     * shared_prefs directory next to the files directory.
     * @return a {@link File} pointing to system shared preferences file
     */
    private File getSharedPrefsFile(){
        File f = null;
        Context context = this.context;

        try {
            Method method = context.getClass().getMethod("getSharedPrefsFile", String.class);
            f = (File) method.invoke(context, context.getPackageName() + PREFS_FILE_TAIL);
            if(!f.exists()){
                f.getParentFile().mkdirs();
            }
        } catch (Throwable t) {
            Timber.w(t,"Failed call getSharedPrefsFile");
            f = new File(context.getFilesDir(), "../shared_prefs/" + context.getPackageName() + PREFS_FILE_TAIL + PREFS_FILE_EXTENSION);
        }

        return f;
    }

    /**
     * Check if system shared preferences file exists, as {@link #getSharedPrefsFile()} finds it.
     * @return true if apk shared preferences file exists or false otherwise
     */
    public boolean existSharedPreferencesFile(){
        return getSharedPrefsFile().exists();
    }

    /**
     * Get the backup preferences directory creating it if it doesn't exist.
     * @return a {@link File} pointing to the backup preferences directory,
     *         even if there was an error creating it.
     */
    private File getPrefsStorageDir(){
        File prefsDir = new File(Environment.getExternalStorageDirectory(), PREFS_DIR);
        if(!prefsDir.exists()){
            Timber.d("Directory %s does not exist, creating it...", prefsDir);
            if(!prefsDir.mkdirs()) {
                Timber.e("Directory not created");
            }
        }
        return prefsDir;
    }

    public void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }


    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /* Checks if external storage is available to at least read */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private String readFile(File filepath)
    {

        FileInputStream fileInputStream = null;

        byte[] bytes = {};
        try {
            fileInputStream = new FileInputStream( filepath);
            bytes = new byte[(int) filepath.length()];
            fileInputStream.read(bytes);
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new String(bytes);
    }

}
