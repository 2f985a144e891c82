/*
 * Static helpers shared across the app, nearly all working through the `activity` field, so `init`
 * (or `setActivity`) must run before the others. `init` restores the last saved app config string
 * into `validApp`, `redSign` and `serverTimeSeconds`, resets `appKeys` and captures screen
 * metrics. Those metrics back the dp/px fallbacks. The other methods are mostly independent
 * utilities: loading dialogs, media-store updates, brightness, file and asset access, reversible
 * int/long encoding, hashing, Wi-Fi and connectivity checks, touch-gesture geometry and lenient
 * number parsing. Most methods catch their own exceptions and return a fixed fallback value
 * instead of throwing.
 */
package com.welbedex.beautyandbesticamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

public class loadRawFile {
    /**
     * Created lazily by `getInstance`; every other member is static, so the instance carries no
     * state of its own.
     */
    public static loadRawFile instance;
    public static Activity activity;

    public static DisplayMetrics metrics;
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Looked up by both `getKeyValue` overloads; `loadAppKeys` replaces it with a new empty object
     * each time it runs.
     */
    public static JSONObject appKeys;

    public static Dialog dialog;
    private static Dialog loadingDialog;
    /**
     * Together with `shiftBits` this defines the reversible transform in `encodeInt`/`decodeInt`
     * and `encodeLong`/`decodeLong`; changing either makes previously encoded values decode to
     * different numbers.
     */
    public static int xorKey = -1128603680;
    public static int shiftBits = 9;

    /**
     * Preference key holding the raw config string that `setAppConfig(cfg, true)` saves and `init`
     * reads back.
     */
    private static String appConfigKey = "AppCfg_Config";
    /**
     * These three defaults stay in force until a config string with at least four fields is
     * applied.
     */
    private static boolean validApp = true;
    private static String redSign = "none";
    private static int fallbackOffset = -10;
    private static long serverTimeSeconds = 0;
    private static Toast toast;

    public static loadRawFile getInstance()
    {
        if(instance ==null)
            instance = new loadRawFile();
        return instance;
    }

    /**
     * The saved config is applied with save=false because it already came from storage. Everything
     * sits in one try block, so a failure in an early step skips the later ones and can leave
     * `metrics` null.
     */
    public static void init(Activity a)
    {
        activity = a;

        try {
            String str = SavePreference.getStr(appConfigKey);
            if(str!=null) {
                Log.debug("loadRawFile", "# Load last app config: " + str);
                setAppConfig(str, false);
            }

            loadAppKeys();

            metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        }catch (Exception e){e.printStackTrace();}
    }

    public static void setActivity(Activity a)
    { activity = a; }

    /**
     * Returns null when `activity` is not set yet, because the NullPointerException is caught
     * here.
     */
    public static Context getContext()
    {
        Context c = null;
        try {
            c = activity.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * Creates any missing parent directories first, then an empty .nomedia file, which Android
     * media scanners treat as a marker to skip the folder. An existing file is left as is.
     */
    public static void createNoMedia(String fullPath)
    {
        try {
            File directory = new File(fullPath);
            if (!directory.exists())
                directory.mkdirs();

            File noMediaFile = new File(fullPath + "/" + ".nomedia");
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }

        }catch(Exception e)
        {e.printStackTrace();}
    }

    /**
     * Any dialog still showing is dismissed before the field is overwritten, so only one loading
     * dialog is referenced. It is not cancelable, so `hideLoading` is the only way this code
     * closes it.
     */
    public static void showLoading(Context context)
    {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            loadingDialog = new Dialog(context, R.style.myBackgroundStyle);
            loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            loadingDialog.setContentView(R.layout.load_dialog);
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }catch(Exception e)
        {e.printStackTrace();}
    }

    public static void hideLoading()
    {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }catch (Exception e)
        { e.printStackTrace();}
    }

    /**
     * On API 14 and later the path is scanned, and `ScanCompletedListener` then deletes the
     * resulting media-store entry. Older versions instead broadcast ACTION_MEDIA_MOUNTED for the
     * file Uri.
     */
    public static void updateMediaDelete(String fileName) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            {
                MediaScannerConnection.scanFile(activity, new String[]{fileName}, null, new ScanCompletedListener());
            }
            else
            {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + fileName)));
            }
        }catch (Exception e){e.printStackTrace();}

    }

    static class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener
    {
        @Override
        public void onScanCompleted(String s, Uri uri) {
            if (uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
        }
    }

    /**
     * The system setting (0–255) is scaled to 0–1 and the window is only ever raised, never
     * lowered. For example, a system value of 128 gives about 0.502, so 0.8 is applied and 0.4 is
     * ignored.
     */
    public static void changeAppBrightness(Activity a, float brightness) {
        try {
            float currentBri = Settings.System.getInt(a.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255.0f;

            if(currentBri<brightness) {
                WindowManager.LayoutParams lp = a.getWindow().getAttributes();
                lp.screenBrightness = brightness;
                a.getWindow().setAttributes(lp);
            }
        }catch (Exception e) {e.printStackTrace();}

    }


    /**
     * Expects at least four dash-separated fields, else nothing changes and nothing is saved.
     * Field 0 equal to 1 marks the app valid, field 2 is kept verbatim and field 3 is in seconds.
     * For example, "1-5-x-120" gives valid=true, redSign "x" and getServerTime 120000. Non-numeric
     * fields parse to 0.
     */
    public static void setAppConfig(String cfg, boolean save) {
        synchronized (loadRawFile.class) {
            synchronized (loadRawFile.class) {
            Log.debug("loadRawFile", "# setAppConfig cfg = " + cfg);
            try {
                String[] stringArray = cfg.split("-");
                if (stringArray != null && stringArray.length >= 4) {
                    String configInfo = "App cfg: ";
                    for (int i = 0; i < stringArray.length; i++) {
                        configInfo += String.format("m%d = %s, ", i, stringArray[i]);
                    }
                    Log.debug("loadRawFile", configInfo);

                    validApp = parseInt(stringArray[0]) == 1;
                    parseInt(stringArray[1]);
                    redSign = stringArray[2];
                    serverTimeSeconds = parseLong(stringArray[3]);

                    if (save)
                        SavePreference.setStr(appConfigKey, cfg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }
    }

    public static boolean isValidApp()
    {
        synchronized (loadRawFile.class) {
            synchronized (loadRawFile.class) {
                return validApp;
            }
        }
    }

    public static String getRedSign()
    {
        synchronized (loadRawFile.class) {
            synchronized (loadRawFile.class) {
                return redSign;
            }
        }
    }

    public static long getServerTime()
    {

        synchronized (loadRawFile.class) {
            synchronized (loadRawFile.class) {
                // Converts the stored seconds to milliseconds so it can be compared with
                // `getLocalTime`.
                return (serverTimeSeconds * 1000);
            }
        }
    }

    public static long getLocalTime()
    {
        return new Date().getTime();
    }

    public static void loadAppKeys()
    {
        try {
            appKeys = new JSONObject();

            // The asset path is "data/" followed by the file name held in the k_KeysFile string
            // resource.
            InputStream is = activity.getResources().getAssets().open("data/"+getStringRS(R.string.k_KeysFile));
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Falls back to "App" when the lookup fails, for example when `activity` is null or the id is
     * missing.
     */
    public static String getStringRS(int id)
    {
        String str="App";
        try{str=activity.getString( id );}catch(Exception ex){ex.printStackTrace();}
        return str;
    }

    /**
     * Returns null both when the key is absent and when `appKeys` is null, since the
     * NullPointerException is caught.
     */
    public static String getKeyValue(String keyName)
    {

        try {
            if(appKeys.has(keyName))
                return appKeys.getString(keyName);
        }catch (Exception e){e.printStackTrace();}

        return null;
    }

    public static String getKeyValue(int resId)
    {
        return getKeyValue(getStringRS(resId));
    }

    /**
     * Removes only the direct children before the path itself, so a child directory that has
     * contents stays. The result is true whenever no exception was thrown, regardless of what each
     * `delete` returned.
     */
    public static boolean deletePath(String path)
    {
        boolean res = false;
        try{
            File file = new File(path);
            if (file.isDirectory())
                for (String child : file.list())
                    new File(file, child).delete();
            file.delete();
            res = true;
        }catch(Exception e){e.printStackTrace();}

        return res;
    }

    /**
     * Scale is densityDpi / 160. For example, at 480 dpi 10 dp becomes 3.0 × 10 = 30 px, truncated
     * to int. The fallback uses `metrics` from `init`, and if both attempts fail the result is 1.
     */
    public static int dp2Px(float dp) {
        float px = 1.f;
        try{
            px = (activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT) * dp;
        }catch(Exception e){
            e.printStackTrace();
            try{
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
            }catch(Exception ex){}
        }

        return (int)px;
    }

    /**
     * Inverse of `dp2Px` without truncation: 30 px at 480 dpi gives 10.0 dp. It returns 1 if both
     * density sources fail.
     */
    public static float px2Dp(float px) {

        try{
            return px / (activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
        }catch(Exception e1){
            e1.printStackTrace();
            try{
                return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
            }catch(Exception e2){}
        }

        return 1.f;
    }

    /**
     * Lists one directory level through `PhotoFileFilter`. Order comes from SerialazableData's own
     * comparison. A missing path or non-directory yields an empty list.
     */
    public static List<SerialazableData> getPicFiles(String path){
        Log.debug("loadRawFile", "## getPicFiles... "+path);
        List<SerialazableData> list = new ArrayList<SerialazableData>();
        try {
            final File picPath = new File(path);
            if(picPath.exists() && picPath.isDirectory()){
                final File[] folderFiles = picPath.listFiles(new PhotoFileFilter());
                for(final File file : folderFiles){
                    Log.debug("loadRawFile", " photo: "+file.getAbsolutePath());
                    list.add(new SerialazableData(file.getAbsolutePath(), file.lastModified()));
                }
            }
            Collections.sort(list);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Buffer size comes from `available()`, and the result is null if opening or reading throws.
     */
    public static byte[] getAssetFile(String name)
    {
        byte[] buffer = null;
        try {
            InputStream is = activity.getAssets().open(name);
            int size = is.available();

            buffer = new byte[size];
            is.read(buffer);
            is.close();
        }catch (Exception e){e.printStackTrace();}
        return buffer;
    }

    /**
     * Percent-encodes as UTF-8 (spaces become "+") and returns an empty string on failure.
     */
    public static String encodeString(String src)
    {
        String str="";
        try {
            str = URLEncoder.encode(src, "UTF-8");
        }catch (Exception e){}
        return str;
    }

     public static int encodeInt(int src)
     {
        // Rotates left by `shiftBits` and then XORs with the key; for example, 1 becomes 512
        // before the XOR. `decodeInt` undoes the steps in reverse order, so
        // decodeInt(encodeInt(x)) == x for every int.
        return ((src << shiftBits) | (src >>> (32-shiftBits))) ^ xorKey;
     }

    public static int decodeInt(int dest)
    {
        return ((dest^xorKey) >>> shiftBits) | ((dest^xorKey) << (32-shiftBits));
    }

    /**
     * Same scheme on 64 bits. `xorKey` is widened to long by sign extension in both directions, so
     * the round trip still holds.
     */
    public static long encodeLong(long src)
    {
        return ((src << shiftBits) | (src >>> (64-shiftBits))) ^ xorKey;
    }

    public static long decodeLong(long dest)
    {
        return ((dest^xorKey) >>> shiftBits) | ((dest^xorKey) << (64-shiftBits));
    }

    /**
     * Modulo 9999 with abs gives 0–9998, and the loop adds 1000 until the value reaches 1000. So
     * 37 becomes 1037 and the result lies between 1000 and 9998.
     */
    public static String getUniqueCode(int id1, int id2)
    {
        Random random = new Random();
        int id = Math.abs(random.nextInt()%9999);

        while(id<1000)
            if(id<1000)
                id+=1000;

        return String.valueOf(id);
    }

    /**
     * Builds five characters, each chosen by a random int modulo the 36-symbol alphabet.
     */
    public static String tokenGenerator()
    {
        String token="";
        final String NBCHAR="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final int NB = 5;

        Random random = new Random();
        for(int i=0;i<NB;i++)
            token += NBCHAR.charAt(Math.abs(random.nextInt())%NBCHAR.length());
        return token;
    }

    /**
     * Work is posted to the UI thread and a single Toast is reused with its text and duration
     * replaced. `show` is only called when that toast's view is absent or not on screen, so
     * repeated calls while it is visible just change the text.
     */
    public static void showToast(final String text, final int length){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                try{
                    if (toast == null) {
                        toast = Toast.makeText(activity, text, length);
                    }
                    toast.setText(text);
                    toast.setDuration(length);
                    View toastView = toast.getView();
                    if (toastView == null || !toastView.isShown()) {
                        toast.show();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }});
    }

    public static void sleep(int millis)
    {
        try {Thread.sleep(millis);} catch (Exception e) {}
    }

    /**
     * Perpendicular distance from (x,y) to the infinite line through the two points: cross product
     * over segment length. For point (0,1) and line (0,0)–(2,0), d1 = |2·(0−1)| = 2 and d2 = 2,
     * giving 1. Identical endpoints make d2 zero, giving NaN or infinity.
     */
    public static float distancing(float x,float y, float x1, float y1, float x2, float y2) {

        float A = x2 - x1;
        float B = y2 - y1;
        double d1 = abs(A * (y1 - y) - B * (x1 - x));
        double d2 = sqrt(A * A + B * B);
        return (float) (d1 / d2);
    }

    public static float spacing(float x1, float y1,  float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees from point 1 to point 2, within −180..180; for example, (0,0)→(0,1) gives
     * 90.
     */
    public static float rotation(float x1, float y1, float x2, float y2) {
        return (float) toDegrees(atan2(y2-y1,x2-x1));
    }

    /**
     * Uses pointer indices 0 and 1, so the event must carry at least two pointers.
     */
    public static float spacing(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) sqrt(x * x + y * y);
    }

    /**
     * Measures the direction from pointer 1 toward pointer 0, the reverse of the point order in
     * the four-argument `rotation`.
     */
    public static float rotation(MotionEvent event) {
        return (float) toDegrees(atan2(event.getY(0)-event.getY(1),event.getX(0)-event.getX(1)));
    }

    public static void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Null or non-numeric input yields 0, so callers cannot tell "abc" from "0".
     */
    public static int parseInt(String val)
    {
        int value = 0;
        try
        {value = Integer.parseInt(val);}
        catch (Exception e){e.printStackTrace();}
        return value;
    }

    public static long parseLong(String val)
    {
        long value = 0;
        try
        {value = Long.parseLong(val);}
        catch (Exception e){e.printStackTrace();}
        return value;
    }

    public static float parseFloat(String val)
    {
        float value = 0;
        try
        {value = Float.parseFloat(val);}
        catch (Exception e){e.printStackTrace();}
        return value;
    }

    /**
     * Pads to twice the digest length (32 lowercase hex digits) so leading zeros are kept. Returns
     * "DT-" on failure. The input bytes use the platform default charset.
     */
    public static String getMD5String(String str) {
        String md5 = "DT-";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            BigInteger number = new BigInteger(1, messageDigest);
            md5 = String.format("%0" + (messageDigest.length << 1) + "x", number);
        }catch (Exception e) {  }
        return md5;
    }

    public static String SHA256(String text) {
        StringBuffer sb = new StringBuffer();
        try{
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.reset();
            sha256.update(text.getBytes("UTF-8"));

            byte[] digest = sha256.digest();

            for (byte b : digest) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // byte 0x0a gives "10a" then "0a". The full result is 64 characters.
                sb.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
        }catch(Exception ex){}
        return sb.toString();
    }

    public static String streamToString(InputStream is)
    {
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Lines are joined without separators, up to the end of the stream.
            for (String line = null; (line = br.readLine()) != null; ) {
                sb.append(line);
            }

            br.close();
            return sb.toString();
        }catch (Exception e){e.printStackTrace();}

        return "";
    }

    /**
     * Only WIFI_STATE_ENABLED counts, so the enabling and disabling states return false. There is
     * no try block, so a null `activity` throws to the caller.
     */
    public static boolean isWifiEnable()
    {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        return (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

    public static void disableWifi()
    {
        try {
            WifiManager wifiManager=(WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(false);
        }catch(Exception e){e.printStackTrace();}
    }

    public static void enableWifi()
    {
        try {
            WifiManager wifiManager=(WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(true);
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Any failure, a missing service or no active network all report false.
     */
    public static boolean hasInternet()
    {
        boolean res=false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
            if (activeInfo == null) {
                return false;
            }
            res = activeInfo.isConnected();
        }catch(Exception e){ }
        return res;
    }

    /**
     * The lower bound is checked first, so if minV exceeds maxV, inputs below minV return minV.
     */
    public static float clamp(float n, float minV, float maxV) {
        float res = n;
        if(n<minV)
            res = minV;
        else if(n>maxV)
            res = maxV;
        return res;
    }

    public static int clamp(int n, int minV, int maxV) {
        int res = n;
        if(n<minV)
            res = minV;
        else if(n>maxV)
            res = maxV;
        return res;
    }

    /**
     * Maps `val` from the range min2..max2 onto min1..max1; `getYPos` maps the other way. For
     * example, getYPos(5,0,0,10,100) is 50 and getXPos(50,0,0,10,100) is 5.
     */
    public static float getXPos(float val, float min1, float min2, float max1, float max2) {
        return (val-min2)*(max1-min1)/(max2-min2)+min1;
    }

    public static float getYPos(float val, float min1, float min2, float max1, float max2) {
        return (val-min1)*(max2-min2)/(max1-min1)+min2;
    }

    public static float signOf(float val)
    {
        // Zero counts as positive and returns 1.
        return (val<0)?-1:1;
    }

    /**
     * The extension check is case-sensitive, so names ending ".JPG" or ".PNG" are rejected.
     */
    static class PhotoFileFilter implements FileFilter {

        @Override
        public boolean accept(final File pathname)
        {
            final String path = pathname.getAbsolutePath();
            if(path.endsWith(".png") || path.endsWith(".jpg") || path.endsWith(".jpeg")){
                return true;
            }
            return false;
        }
    }
}
