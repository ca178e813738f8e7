/*
 * Static helpers shared by the SDK. They cover regex scanning of the app's dex class names,
 * JSON-to-collection conversion, file and image copies to external storage, permission checks, and
 * a bridge that runs JavaScript through one registered JavascriptHandler. setJavascriptHandler
 * must install that handler before evalJs or the callback helpers have any effect.
 * runJsCodeWithCallback fills a callback pattern with a key and escaped data, then hands the
 * script to the handler. copyImage calls checkFileDir to create its target directory before
 * writing.
 */
package com.renvonia.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.ContextCompat;

import dalvik.system.DexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static String TAG = Utils.class.getSimpleName();

    /**
     * pkgName is a regular expression that must match a whole class name; e.g. com\.renvonia\..*
     * matches com.renvonia.sdk.utils.Utils but not a class in another package.
     */
    public static final List<String> getClassnamesFromPackage(Context context, String pkgName) {
        List<String> classnames = new ArrayList<String>();
        String[] mSource = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSource = context.getApplicationInfo().splitSourceDirs;
        }

        // If the API was 21 or newer and we have split source directories, loop
        // through the base APK and them.
        // Otherwise, just get the default file path.
        if (mSource == null || mSource.length == 0) {
            mSource = new String[]{context.getPackageCodePath()};
        } else {
            List<String> dirs = new ArrayList<String>(Arrays.asList(mSource));
            // The base APK is placed ahead of any split APKs, so its classes are listed first.
            dirs.add(0, context.getPackageCodePath());
            mSource = dirs.toArray(new String[0]);
        }

        if (mSource == null || mSource.length == 0) {
            Log.e(TAG, "get app source dirs error");
            return classnames;
        }

        DexFile dexfile = null;
        for (String dir : mSource) {
            Log.d(TAG, "apkPath: " + dir);
            // A path that cannot be opened or read as a DexFile is logged and skipped, so the
            // result may be partial rather than an error.
            try {
                dexfile = new DexFile(dir);

                Enumeration<String> entries = dexfile.entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement();
                    if (Pattern.matches(pkgName, entry)) {
                        classnames.add(entry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (dexfile != null) {
                    try {
                        dexfile.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return classnames;
    }

    public static String getShareCallbackJson(int code) {
        JSONObject json = new JSONObject();
        try {
            // Produces e.g. {"shareResult":-2}; if the put fails, the empty object {} is returned.
            json.put("shareResult", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static void checkFileDir(String dir) {
        // dir is appended directly to the external storage root, so it needs a leading slash, e.g.
        // "/renvonia/". The result of mkdirs is not checked.
        File file = new File(Environment.getExternalStorageDirectory() + dir);
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Log.i(Constants.TAG, "" + e);
        }
    }

    /**
     * Returns false when the source is missing, not a regular file or unreadable, and on any
     * exception while copying. FileOutputStream creates the target or truncates an existing one.
     * Unlike the other helpers, this is an instance method.
     */
    public boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (!oldFile.exists()) {
                Log.e(TAG, "copyFile:  oldFile not exist.");
                return false;
            } else if (!oldFile.isFile()) {
                Log.e(TAG, "copyFile:  oldFile not file.");
                return false;
            } else if (!oldFile.canRead()) {
                Log.e(TAG, "copyFile:  oldFile cannot read.");
                return false;
            }
            try (FileInputStream fileInputStream = new FileInputStream(oldPath);
                 FileOutputStream fileOutputStream = new FileOutputStream(newPath)) {
                int byteRead = 0;
                byte[] buffer = new byte[1024];
                while ((byteRead = fileInputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, byteRead);
                }
                fileOutputStream.flush();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static ClassLoader findClassLoader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        // Sometimes Thread.currentThread().getContextClassLoader() return null.
        // getSystemClassLoader will return the correct classloader in application process.
        return cl != null ? cl : ClassLoader.getSystemClassLoader();
    }


    /**
     * Recursively turns a JSONArray into a List, with nested arrays becoming Lists and nested
     * objects becoming Maps; other values are added as get returns them. An element whose get
     * fails is skipped, so later elements shift down one index.
     */
    public static List json2List(JSONArray jsonArray) {
        List list = new ArrayList();
        Object value = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                value = jsonArray.get(i);
                if (value instanceof JSONArray) {
                    value = json2List((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = json2Map((JSONObject) value);
                }
                list.add(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static Map<String, Object> json2Map(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        Object value = null;
        for (Iterator<?> keys = jsonObject.keys(); keys.hasNext(); ) {
            String key = (String) keys.next();
            // JSON nulls become real null values, so the key stays present and containsKey returns
            // true for it.
            if (jsonObject.isNull(key)) {
                map.put(key, null);
                continue;
            }
            try {
                value = jsonObject.get(key);
                if (value instanceof JSONArray) {
                    value = json2List((JSONArray) value);
                } else if (value instanceof JSONObject) {
                    value = json2Map((JSONObject) value);
                }
                map.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Decodes the image and writes it as fileName plus the source's extension into /renvonia/ on
     * external storage. Returns null if the source is missing, cannot be decoded or cannot be
     * written.
     */
    public static File copyImage(String shareImagePath, String fileName) {
        File copyFileFrom = new File(shareImagePath);

        Bitmap imageBitmap = null;
        try {
            if (copyFileFrom.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 drops any alpha channel and uses two bytes per pixel instead of four.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                imageBitmap = BitmapFactory.decodeFile(shareImagePath, opts);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (imageBitmap == null) {
            return null;
        }
        int dot = copyFileFrom.getName().lastIndexOf(".");
        // E.g. source photo.jpg with fileName shareImage gives shareImage.jpg, while a source name
        // without a dot gets no extension.
        String extensionName = dot < 0 ? "" : copyFileFrom.getName().substring(dot);

        checkFileDir("/renvonia/");
        File copyFileTo = new File(Environment.getExternalStorageDirectory() + "/renvonia/", fileName + extensionName);
        try (FileOutputStream fileOutStream = new FileOutputStream(copyFileTo)) {
            // The bitmap is always encoded as PNG at quality 100, whatever extension the file name
            // keeps.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutStream);
            fileOutStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return copyFileTo;
    }

    public interface JavascriptHandler {
        void eval(String js);
    }

    /**
     * One static handler serves all JavaScript evaluation, and a later setJavascriptHandler call
     * replaces it.
     */
    private static JavascriptHandler mJsHander;

    public static void evalJs(String js) {
        Log.d(TAG, "evalJs:" + js);
        // Without a handler, the script is only logged and then dropped.
        if (mJsHander == null) {
            Log.w(TAG, "evalJs: javascript handler not setup");
            return;
        }
        mJsHander.eval(js);
    }

    public static void setJavascriptHandler(JavascriptHandler jsHandler) {
        Utils.mJsHander = jsHandler;
    }

    public static void runJsCodeWithCallback(final String callback, final String key, final String data) {
        // callback is a String.format pattern taking key and then data. Backslashes are doubled
        // before quotes are escaped, so the added backslashes are not doubled again; newlines are
        // removed. E.g. a"b becomes a\"b and a\b becomes a\\b.
        evalJs(String.format(callback, key, data.replace("\\", "\\\\").replace("\n", "").replace("\"", "\\\"")));
    }

    public static void runJsCodeWithCallbackDelayed(final String callback, final String key, final String data, long delayed) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the callback runs there after delayed milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runJsCodeWithCallback(callback, key, data);
            }
        }, delayed);
    }

    /**
     * Returns false at the first permission not granted, and true for an empty list.
     */
    public static boolean checkPermission(Context context, List<String> permissions) {
        int permissionCheck = 0;
        for (int i = 0; i < permissions.size(); i++) {
            permissionCheck = ContextCompat.checkSelfPermission(context, permissions.get(i));
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as the List overload, applied to an array.
     */
    public static boolean checkPermission(Context context, String[] permissions) {
        int permissionCheck = 0;
        for (int i = 0; i < permissions.length; i++) {
            permissionCheck = ContextCompat.checkSelfPermission(context, permissions[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


}
