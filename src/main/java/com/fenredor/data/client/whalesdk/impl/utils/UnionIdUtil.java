/*
 * Supplies one persistent identifier, kept in memory, in a preferences entry and in a hidden file
 * at the external storage root. getUnionId reads the preferences first and the file second, and
 * copies a value found in one store into the other. When both are empty it falls back to the
 * system ANDROID_ID and writes that to both stores. File reads and writes are skipped without the
 * WRITE_EXTERNAL_STORAGE permission, and a non-empty result is cached on the singleton.
 */
package com.fenredor.data.client.whalesdk.impl.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class UnionIdUtil {

    /**
     * The leading dot hides the file from normal listings; only its first line is read back as the
     * id.
     */
    private static final String FILE_NAME = ".WhaleSDKUnionId";

    private static final String TAG = "UnionIdUtil";

    private static UnionIdUtil sInstance;

    /**
     * Null before the first call and set to "" after a failed lookup, so a later call repeats
     * every step until one yields a value.
     */
    private String unionId;

    private UnionIdUtil() {

    }

    public static UnionIdUtil getInstance() {
        if (sInstance == null) {
            synchronized (UnionIdUtil.class) {
                if (sInstance == null) {
                    sInstance = new UnionIdUtil();
                }
            }
        }
        return sInstance;
    }

    /*判断 App 是否被授予了 Manifest.permission.WRITE_EXTERNAL_STORAGE 权限*/
    private boolean isStoragePermissionGranted(Context context) {
        // On API 23 and up it asks Context.checkSelfPermission; if that throws, it falls through
        // to the PackageManager check, which is also the only check below API 23. An exception
        // there gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        try {
            return context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }


    /**
     * Reads preference file "whalesdk", key "union_id", the same pair saveToPreferences writes. A
     * null value becomes "".
     */
    private String loadFromPreferences(Context context) {
        String result = PreferenceUtil.get(context, "whalesdk", "union_id");
        if (result == null) {
            result = "";
        }
        return result;
    }

    // load from the .WhaleSDKUnionId file in the external storage root
    private String loadFromSdCardFile(Context context) {
        // Without the permission it returns "", which getUnionId treats as not found.
        if (!isStoragePermissionGranted(context)) {
            return "";
        }
        try {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            String filePath = externalStorageDir.toString();
            File file = new File(new File(filePath), FILE_NAME);
            if (!file.exists()) {
                Log.d(TAG, "file not exists");
                return "";
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            // readLine returns null for an empty file, and getUnionId treats null as empty through
            // TextUtils.isEmpty.
            String line = br.readLine();
            br.close();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void saveToPreferences(Context context, String unionId) {
        PreferenceUtil.write(context, "whalesdk", "union_id", unionId);
    }

    // save unionId in the .WhaleSDKUnionId file in the external storage root
    private void saveToSdCardFile(Context context, String unionId) {
        if (!isStoragePermissionGranted(context)) {
            return;
        }
        try {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            String filePath = externalStorageDir.toString();
            File file = new File(filePath);
            file.mkdirs();
            file = new File(file, FILE_NAME);
            // If the file's first line already equals unionId, nothing is written.
            if (file.exists()) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                String line = bufferedReader.readLine();
                bufferedReader.close();
                if (unionId.equals(line)) {
                    Log.d(TAG, "file exists");
                    return;
                }
            }
            // Opening the stream truncates the file, so the new id replaces the old content; it is
            // written without a newline in the platform default charset.
            FileOutputStream out = new FileOutputStream(file);
            Writer osw = new OutputStreamWriter(out);
            osw.write(unionId);
            osw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    // get unionId from local preference or file
    // if not exist, get android_id from android.provider.Settings.Secure
    @SuppressLint("HardwareIds")
    public String getUnionId(Context context) {
        // A cached non-empty value returns at once, without touching storage.
        if (!TextUtils.isEmpty(unionId)) {
            return unionId;
        }
        // 1.load from preferences
        unionId = loadFromPreferences(context);
        if (!TextUtils.isEmpty(unionId)) {
            // Copies the preference value to the file so both stores hold the same id.
            saveToSdCardFile(context, unionId);
            return unionId;
        }
        // 2.load from sd card file
        unionId = loadFromSdCardFile(context);
        if (!TextUtils.isEmpty(unionId)) {
            saveToPreferences(context, unionId);
            return unionId;
        }
        // 3.get android_id from android.provider.Settings.Secure
        if (TextUtils.isEmpty(unionId)) {
            try {
                // ANDROID_ID can be null; if the lookup throws, unionId keeps whatever the file
                // step returned.
                unionId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        Log.d(TAG, "getUnionId: unionId = " + unionId);
        if (!TextUtils.isEmpty(unionId)) {
            // A newly obtained ANDROID_ID is written to both stores, so later calls find it in the
            // preferences.
            saveToSdCardFile(context, unionId);
            saveToPreferences(context, unionId);
            return unionId;
        } else {
            Log.w(TAG, "getUnionId: unionId is empty");
        }
        // Returns "" rather than null when every source fails, and caches "", which the empty
        // check at the top treats as not yet found.
        return unionId = "";
    }
}
