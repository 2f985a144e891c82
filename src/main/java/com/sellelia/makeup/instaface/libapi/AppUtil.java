/*
 * Static helpers for an Android app, all sharing one remembered Activity that most methods use for
 * resources, system services, assets and the UI thread. init must run first: it stores the
 * activity, restores the saved remote config string, decrypts the app key table into appKeys, and
 * captures screen metrics. setAppConfig parses a dash-separated config into validity, purchase
 * state, a sign string and a server time, and the synchronized getters read them back under the
 * class lock. The remaining helpers are independent: dialogs and toasts, media-store and file
 * cleanup, unit conversion, hashing, number parsing, device id, network checks and touch geometry.
 */
package com.sellelia.makeup.instaface.libapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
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

import com.welbedex.beautyandbesticamera.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

public class AppUtil {

    /**
     * Preference key under which setAppConfig saves the raw config string and from which init
     * restores it.
     */
    private static String configPrefKey = "AppCfg_Config";
    /**
     * Stays true until a parsed config sets its first field to something other than 1.
     */
    private static boolean validApp = true;
    private static String redSign = "none";
    private static long serverTimeSeconds = 0;
    /**
     * Holds an encodeInt result, not a plain flag. Before any config is parsed, serverTimeSeconds
     * is 0, so isIapEnable returns false whatever this holds.
     */
    private static int iapState = -10;
    /**
     * Both values feed encodeInt and its relatives. iapState keeps an encoded value that
     * isIapEnable compares with a freshly encoded one, so changing either field between the two
     * calls makes the comparison fail.
     */
    public static int shiftAmount = 9;
    public static int xorKey = -1128603680;
    /**
     * Nearly every helper dereferences this; until init or setActivity assigns it, those calls
     * fail, and most of them catch the failure and return their fallback.
     */
    public static Activity activity = null;
    private static Toast toast = null;
    /**
     * Filled by loadAppKeys with decrypted values keyed by name, and read by getKeyValue.
     */
    public static JSONObject appKeys = null;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Only one loading dialog exists at a time; hideLoading clears it so the next showLoading
     * builds a new one with the context it is given.
     */
    public static Dialog loadingDialog = null;
    public static DisplayMetrics displayMetrics;
    public static AppUtil instance;

    /**
     * Lazily creates the shared instance. AppUtil has no instance fields, so this object carries
     * no state of its own.
     */
    public static AppUtil getInstance() {

        if (instance == null) {
            instance = new AppUtil();
        }
        return instance;
    }

    public static void init(Activity activity) {

        // Assigned before anything else because loadAppKeys resolves its key strings through
        // activity.
        AppUtil.activity = activity;
        try {
            String appConfig = PrefrenshData.getStr(AppUtil.configPrefKey);
            if (appConfig != null) {
                // Passes save=false because the string was just read from preferences and does not
                // need writing back.
                AppUtil.setAppConfig(appConfig, false);
            }
            AppUtil.loadAppKeys();

            displayMetrics = new DisplayMetrics();
            // Captures the default display size once; screenWidth and screenHeight are not
            // refreshed after rotation unless init runs again.
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setActivity(Activity activity) {
        AppUtil.activity = activity;
    }

    /**
     * Returns null when activity is unset, because the resulting exception is caught.
     */
    public static Context getContext() {
        Context context = null;
        try {
            context = activity.getApplicationContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return context;
    }

    /**
     * Create the folder and a .nomedia file in it so media scanners skip its files
     */
    public static void createNoMedia(String path) {
        try {
            // mkdirs creates any missing parent folders as well; the .nomedia marker is added
            // whether or not the folder already existed.
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path + "/.nomedia");
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built only when none exists, so cont is used only on the first call after
     * hideLoading. A dialog that is already showing is dismissed and shown again instead of being
     * stacked.
     */
    public static void showLoading(Context cont) {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (loadingDialog == null) {
                loadingDialog = new Dialog(cont, R.style.myBackgroundStyle);
                // A transparent window background leaves only the load_dialog layout visible over
                // the screen.
                loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                loadingDialog.setContentView(R.layout.load_dialog);
                // Not cancelable, so the back key cannot close it; hideLoading is the only way to
                // close it.
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideLoading() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateMediaDelete(String path) {
        try {
            // On newer systems the file is rescanned and the listener removes the resulting
            // media-store entry; older systems instead get a media-mounted broadcast for the path.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, new MediaScanDeleteListener());
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static class MediaScanDeleteListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // uri is null when the scanner produced no entry for the path, so there is nothing to
            // delete.
            if (uri != null) {
                activity.getContentResolver().delete(uri, null, null);
            }
        }
    }

    public static void changeAppBrightness(Activity act, float brightness) {

        try {
            ContentResolver cResolver = act.getContentResolver();
            // System brightness is an integer in 0..255 and is scaled to the window's 0..1 range.
            // For example, 128 gives about 0.502: a request of 0.8 raises this window, while 0.4
            // leaves it unchanged.
            float curBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
            // Only ever raises brightness for this window; the system setting itself is never
            // written.
            if (curBrightness < brightness) {
                WindowManager.LayoutParams layout = act.getWindow().getAttributes();
                layout.screenBrightness = brightness;
                act.getWindow().setAttributes(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects at least four dash-separated fields. For example, "1-0-xyz-1500" sets validApp true,
     * iapState to encodeInt(3560), redSign "xyz" and serverTimeSeconds 1500. Input with fewer
     * fields changes nothing and is not saved.
     */
    public static synchronized void setAppConfig(String config, boolean save) {
        synchronized (AppUtil.class) {
            try {
                String[] appCfg = config.split("-");
                if (appCfg != null && appCfg.length >= 4) {
                    String logMess = "App cfg: ";
                    for (int i = 0; i < appCfg.length; i++) {
                        logMess += String.format("m%d = %s, ", i, appCfg[i]);
                    }
                    // parseInt returns 0 for a non-number, so any field other than exactly "1"
                    // marks the app invalid.
                    AppUtil.validApp = (parseInt(appCfg[0]) == 1);
                    // Stores an encoded value rather than the flag. encodeInt(3562) shifts to
                    // 1823744 and encodeInt(3560) to 1822720 before the XOR, so the two results
                    // differ in a single bit.
                    AppUtil.iapState = (parseInt(appCfg[1]) == 1 ? encodeInt(3562) : encodeInt(3560));
                    AppUtil.redSign = appCfg[2];
                    // parseLong gives 0 on bad input, and a zero time keeps isIapEnable false.
                    AppUtil.serverTimeSeconds = parseLong(appCfg[3]);
                    if (save) {
                        PrefrenshData.setStr(AppUtil.configPrefKey, config);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized boolean isIapEnable() {
        synchronized (AppUtil.class) {
            // Both conditions must hold: the stored state must match the current encoding of 3562
            // and a positive server time must have been parsed.
            return (AppUtil.iapState == encodeInt(3562) && AppUtil.serverTimeSeconds > 0);
        }
    }

    public static synchronized boolean isValidApp() {
        synchronized (AppUtil.class) {
            return AppUtil.validApp;
        }
    }

    public static synchronized String getRedSign() {
        synchronized (AppUtil.class) {
            return AppUtil.redSign;
        }
    }

    public static synchronized long getServerTime() {
        synchronized (AppUtil.class) {
            // Converts stored seconds to milliseconds to match getLocalTime; for example, 1500
            // becomes 1500000.
            return serverTimeSeconds * 1000;
        }
    }

    public static long getLocalTime() {
        return new Date().getTime();
    }

    public static void loadAppKeys() {
        try {
            // Reset first, so a failed decrypt or parse leaves appKeys empty or only partly filled
            // instead of holding the previous table.
            appKeys = new JSONObject();
            // The outer blob is decrypted with the type 2 key derived from the product id, then
            // parsed as a JSON object whose values are each still encrypted.
            JSONObject obj = new JSONObject(XXTEA.decryptString("3B6BB2D9E67A23D287404ED8A429D0BAED79B1FD4896D1CF9A08AC6C0FE44AF0B01E302894F3B1691FAC340711848E3033B1518BD989C46F2311B93DD847C18CAB11D3AED3EEB184C5CF01D22A9752F6B5FE2A02CF59128736B2A4C0196835FFF6A7AA78B6DD4E66A975523A51B124F759AE50A33A40A8ABD30525ABFF60135C919C3238D8724F3EB5693E56EBBE04DF3D429956CE4EEDACE6A8BC0230793CC058B31F46FD0E99356CB3C320E05DB660957D37A19A2CCCD994CF15F60B5718225B804BD2054C04ED2473478A0BEBC589F296CB5896B7BE427149BD08214F1EE22031A3615AE7437FFE0A0BEEF8AFE2CF4AAEE147A6E2944EE0C75B1045A4CFDE29721B5453CAD6C0F232F86858951E2EAE21793A0078216A4F9212DDDA6FF339202948F4E740012A440DEDF6D3C0CB0684E1AEC6661411F46FF37992EDB9528F7D4544F3C099C14DD62747332C22B8C491363CFD7486E7739E4053E6880FF88E5611CA16EC7AAB8C693C7A04B86EA1D307EBF7F4F5640AAC31D6D7B4E14FA08AC90AF447A98C4A47BB5E1A41B24D80261E883F70DAD6CC2E9830D61637810A4165F7498A035DA4E34FB23DB685F91622753D553E251001BF35B6ED5F4BC6A81D3B01C01901A0695B140E27483FC663EF49F1993640956B191E768B4AFB44005113D29DD20EA132B9804B160BD6BA24B35117B81C4BF513229DB7B897EA54361F0E00467DD546C9E8553F67487C35B0ED27F6CF1A455699824D49AEE2DF84692CCFB0958CEE76086406A9A351C6ACADB0705A5173FEE41A6DCAAC7E207D96636F76C67B24916839AD4B3F3E10F84DF84133DFA2CAAA1AE41C774CCD4A8A83C8DCCA4282F54B78CEAE9CA1F5BBF622AFAD2E1BC1BC373B9504394407443974ADEA3CA0399036E9D081431A77D3854DFE161801D83EC6EACC8562C6DEDFC36293B868973314F24A2BA1E3DEDD4F8DBF0261D12387A4B81E942C572AE8C881591AA08C2076A886672634782EB139D72CA8DC48899731C786B357DBD2E4CD7368463C22C64581C27CC37771157F6A2A87975C233B6C2343C35738FA1A30F7821B891C3FBFFF6B28C80E4C10564CAFFAF29B1842584A306B694BA39BC06996E89CF8561D71F3EE24DF9B5D75E30EF5D6192F9B19D8FFAD8AB6A3DA86793E29D0D19FD711B47BB087DA70A7E3CC5E221510414E24ED847C300D6E8414D8B0815FD99D47B708B4DE43F6A8C1D673E8B193D65CC9EB0502E598EF76470F190993AEB9D621CA93A9BCCA60BC69691D1C900720D88056358618DEB8BCCE5A8327B00C4BCA2667EADB7C1E7474BA435F8911F0C89188978D10DD7884E22D9A8F9A7207A8BA3A47EEFBDA1992D09147FC339F581FD9087B76A6AD6E6730BA49D5DA4DF9414E582046705A075F1D860F2C2C64667D1DEFEE62F341EDDF0B8D9B1B4994C1028BA7F86BD8EEDD1CADC3C95ED05C4A65AA614628B031AAA15C09AB735B4790ED8FB6D7267D1B916881EB0859078AFCC4B1A8A3CD6010F5A4D8644B37A491DB964FCAC28D05A29C1F6FEAB1BE84F310C8B6D324F22FB5324B18A53E7F5E09B72148D38687F84E77A9AB4608133B13C594CB8C7A28F57C9C503D25851F59DF85727CF841AB13BC35A26B5D7E97C34A9282F741EEA570F10C0E4AA2B1898B99A91A51A4534A1B7E2147B198C299FFF053DB55F6D2623A64F7AF54FF4695433EA2398D013D0413B77D08C30ABEA2E5F252EB3289C77DBD0ABD9BCCB6D8933E5A8BE2143F8E10C5E26D634DC4F7E01564D2E9A3AA6ADD673F70BBD8D77B75145BD35678CDC01C7A3EB7556DF814AE1806193B74B06148D00AE6BAA8CDF83307DD29A34024CE5376798F788E196C1212E9D5B84B5AE2FBC94AC243B0483D2B8E3639258F02D0ECD6ACDDF37851248F824BABE98DB7A6CD1FFB73B27B60C656A4A50F95FBC17C059309129444FCE0622E261DBF0DB986CEFB33B430BACB1C2A4BD6F8C9AEC8E4713CA69A14D3A2BA9F2F2381E0D1616B43FA732068391A74E92A128C1A87C33E05B1F849A74F899DB8467F50048C22DF290B37179BFB6A135A5E1926951C047CF12D72BE6F885148494A143D4EFCF22E057EA3F7A467D2B5841743338825143A1491BED5F2964478B2D7F82D961E89FC20E398156B2E72B75F75B81576C756D8AF9340F588EBE274258C1213D08DEFA2B27E33D6C77E285F860BAA408E56E2B1E369714F5FE63EC7EA6FAFB6E4E41749E37759272600659FD18084D6E4C5AFE85C99D63BB25A33D8E3C61D26981F3EDF00422036EBB78C562806B5AB630CAFF5B8BB34F6F777DF60903E7866FD5723D029ADDACCB48EF8E2517EE1BD4D246EBFBA586B09C6E8482DDFC5BE13C2DA56FEFA1A1AABD276D497725F0A404369B23E83DC246E78B7F5CD7C7A8C44C7B902310AD743240201D2CEB6B7566108B901279A99C65634EA387D8FBF330C96A8A1A00213250A37BEC7821EBC4915C28A1D347B6212784B9E18DC5362FAED088B2970120E02EDB957CA9DC0D727C4DA3CF083F7C7C024FF114D6BFC73FF9FBEE5101598788E5C72F7B22E4A704755850206EE5CCB95D39F503C8EDC2126C40E8DB8E625F7CE295E7463E7788B535DB6569E831DF104425288544D550335116229D838E1BAA60B01A408FE8C6526D1B7478FEDB2EF56908FCCEA4BBCFB09711923A1584367473479662DD08FEAAF9723636B8E8A4E2E572817D3025939B775DA1450FE8455C27FDA3B8F0C121146D3E1C05D9AC3AF2B0C3F7ADB1DEE5AC0151257034E1825AF3025EC1CEB394F17C276A101A83801E79F77C82AA5A29D315DFF5A70EAEBEB79A3136777D23F33229DF37251C29A577A8FBD5AAD9FBA94A6FA28DE9952E303576F84952FB3F32033CF95064E07637172E40F7AF7E64F4DECEB0666F33B6F02B69C3344114A342226F544A38B84697D17B9068D81F5D5FED5F47E2A3233FCD5FFDCECEC938B697958A1BE2123768B1A66B692D50A6D8A5DF5F87772DA991F3A18C10974CFCC2762A538A9112C69AEC2EC5A1D1BD0A9F211DEC2FB0C9A061C508E66AA12020F72B2697EB4E8A196B179C6C315CA522C6F6399895548263C527E6A08A0AA9EC0A61DBBD72358D62E7ABB1FBB1EE27C3038E48FB7E61298E6A6B31D83681D9B42F1D7DF9D51014C1143760F7D993420063B73261907C4040AB5BB84DD2CB48FEBB7984B3FF35B80C4E9F1E9797BE56A7482635A89626C3B39C75D7E6DB9F3181FC1745F46DBFDB7A663BC27C832079578E23823D1C3D461F89C032F7AF12EF38757859EC9BC20F0F636352467528F857838DDD1E274FFF508E29BE79EA4201635BBF17FD24F76DC111F4C7166976FBA2BB0484904396162B1AACE2612C8B540C5D25D8436BB461B8AA5DAACCB02C858BACE6FFE6D0E22510964B10C550C7D86679C4DBCC5D551E9C5F84863559AE382634C192B07DBAE37617194C068EDDE885E2A573F98B6D4263F1365AE7A924CE20E9993C66ABE834CB6108248890780F75F3C2223EBEA7557F95614DFA67E3504D4FEE972E2091334B10DEC32C704CDA5EE972BACC7BD216E0071028542424EED7956DA67C8D95C50F4C777025C764CE1B611A8F860B2EF95D7A01A3B4F62ACDE778DB88F3FF6CDD1028618FC6BA2235C1E4FB887A6AD8D9174AEFA15B0F639D5A4E8BFC5C61B40E57D0F5C581877DF16C1CC888C65C14EBB0C1EDF66B683D8ADA53E41399F10F7B730D0318231210C6B5B0F3E1EEA88525A7B1E69EC1E7395913D71E79F6E79A28540D0D15F79D9E25D18C6125EF499E41596B883F76A4D6686B7ADE5C58E09A29C562EFDA9069E8FB9D0A401CA7507EA116E35CD4AF7BD0C96DFDDB8F9CA2C1552CDE94B219040B8F5584E8C65A12B4994C5EE26C91955E7C137130321931A7F8B73800A93BA353B47F98B794F602575D5AD8F3BACDF59CDA49A3F9CCA1FD20EA6406A0774B8124B409BC1E713026AF0929633A90F23CE595D232FA1EB93C18C6C3ABFA5AD58112899723437497712ACC95520A1DC0D62F6A37E497919CC84110258F70B0F208FC4F07827FBA30A0F5EBC4CE4CC6E2549D9F40A6D668E78300442ADDCBD117918C3938275ED632282666656F322D0C806D3182BD96393D0D35DB101F5BD620FAC6CC2A117E5612E2E9E503F581A69C0CC45BF50161766F6715F3D10D29008EBD0062D2FD01A34E8B82C614BECD2E85659F7FDCAF33180A141350AA348C8504192F7AFD42E424BBCE4EC90B6AC91FBBD0CB9B3D50457422EDA72A5DE359A8A0942CE1607F6924653223DE1F535F7FECF0CB37FDC275FE3E6668FE5AD8A438CFBC393070023883A8DC43EEC70A585E13D5D4A64D11B894E636144341C5C85E493C8932801543478E8CCF7AFD3443374E377B7737E9887736D3976A0073F9B667B4CF95E545545227BBB60ED60073475D6E4803E220669E5915AAE23D9275BFC229805966A5E52D4FA408F673D5F4313E68DB179E1FD354B4A7A1FBD7E49394E0C9FFF14C3D53BA556809731E7323E0CF95CCC6716CCAF31EB99EE27F640C9B34E4DC37A57B516B1B0DCB3EE87C980CB1B7AAC3B4E214892411DAF02E872DB26178099AE1AD6118172BFF2F9E10DA319E2970003EC7A79225EA004D1D754DEF1CC3CD6A06836152C07A0C4C95F9E9374C8B793B316A173C28DEBB9FB95ED6ADBD5D35D89C9D81C5C87E612A0D7ABAF1447CF714364F43CE9D86D4A9846571A2DC5B8703CE12FD3D80B4F0D27CEAF8B532E68A9F6825960ACE73B717D191D545C91FAA2DC90636EA0EE9905C8E67FB30EA610FCBBE19EC1A27A3FADE7C06875E6E39D7AAC1B3B49E6A61C04F9F59D68A5B46C44F275F42CC2484E7E574AEB97D893B560B77C7C237145663D4CB5688AA53934D7B8112A68EBDC4AF396961577EB5D9CFC9CD5C80ACA9B58E2277A750FFE9D976FDF2B494315F192DD041A820BDC2CA930040BDAD590DB1559C8455896FA2AC3B8579875669513F4B41F48AACB048FCB6A47911249BA90C2F02C2AEE7E7C8367C15E94AADCE03507749A7ACBE4AB1198E9B2D00279A66D96C45F34FBC7D39AEEA503C52D716DA57AFB383C08EFEB8F3E69E7F4D8571A06A6F17E785AFAA2C345B142974F7D849C762A8E7F52CA25EEB81F26292DA88AEB1121BBA225571BCE66C57199F5088DC575322A6C9CEA507ADC27D3DE00B340FF16B1A402ECA001D2FEDA2644AB0E034C6FC745487D60F895E54D6A5D1563BB3450FF07EFA31E45740CC5C4B1748B761F5DB46BE72B36A530D172E65745BCB98621AE442CB7575C5E46017DC4D1F545F015D59638867F16B30DB5351D859CDE01008D3CE88BDE53B699BCC85DDD7559A4E4CABF26EA133F9D31EEA2CFBAD77F3C163E6C1A8BE1AAFE39DF8D438D0D3FFE2E2D2C26799C9AF14698A23D3B9E4A8657AC8BE307461BB1C16BF266D2E405237ADDFE41A011B61AA54B9E23A3233CD528825BA28E55EC0C73977722BE6E0A90C68DE71E15FA5D9636784DA3D68B0F0E093826D3D49D83650D865F876E2905DBE2EAF86447672E3B3EA1CF976FE06485799D94C9D6FA417D7A1DF3E420B50BAB573028BC1AAFEBB5E00153A470EB3F3011A5BA2D299CCC5D6E8873C691B707F6FD31E9C1F7D91A2EE6B4415BC2C39FE077CB4F725F4C73493C1CFE971883AB3F8F514BEC1C7D8C7920B512E0E2F61E5F9036F692B2545F93AB79E962C6B3871D38263E65027196", keyGenerator(getStringRS(R.string.k_ProductID), 2)));
            Iterator<?> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                // Each value is decrypted again, this time with the type 1 key built from the same
                // product id.
                String value = XXTEA.decryptString(obj.getString(key), keyGenerator(getStringRS(R.string.k_ProductID), 1));
                appKeys.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getStringRS(int id) {
        // Falls back to "App" when activity is unset or the resource lookup fails, so a wrong id
        // yields that text rather than an exception.
        String value = "App";
        try {
            value = activity.getString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null for an absent name, and also when appKeys was never built, because the
     * exception is caught.
     */
    public static String getKeyValue(String keyName) {
        try {
            if (appKeys.has(keyName)) {
                return appKeys.getString(keyName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getKeyValue(int id) {
        return getKeyValue(getStringRS(id));
    }

    /**
     * Clears only one level: plain files inside the folder are deleted, but a non-empty subfolder
     * fails to delete silently and keeps the parent alive. A true result means no exception was
     * thrown, not that anything was removed.
     */
    public static boolean deletePath(String path) {

        try {
            File file = new File(path);
            if (file.isDirectory()) {
                // list() gives null when the path cannot be listed; the loop then throws and the
                // method returns false.
                String[] children = file.list();
                for (String childName : children) {
                    File f = new File(file, childName);
                    f.delete();
                }
            }
            file.delete();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static int dp2Px(float dp) {

        float px = 1.0f;
        try {
            // 160 dpi is the density where one dp equals one pixel, so at 480 dpi 10dp becomes
            // 30px. The result is truncated: 1.5dp at 240 dpi gives 2.25 and returns 2.
            px = dp * (activity.getResources().getDisplayMetrics().densityDpi / 160f);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                // Used only when activity is unavailable; it relies on the metrics captured by
                // init. If both attempts fail, the result is 1.
                px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
            } catch (Exception ignored) {

            }
        }
        return (int) px;
    }

    public static float px2Dp(float px) {

        try {
            // Inverse of dp2Px without truncation: 30px at 480 dpi returns 10.0.
            return px / (activity.getResources().getDisplayMetrics().densityDpi / 160f);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return px / (displayMetrics.densityDpi / 160f);
            } catch (Exception ignored) {

            }
        }
        // Reached only when both the activity and the stored metrics are unavailable.
        return 1.0f;
    }

    public static List<SerializableDataTwo> getPicFiles(String path) {
        List<SerializableDataTwo> picFiles = new ArrayList<SerializableDataTwo>();
        try {
            File filePath = new File(path);
            if (filePath.exists() && filePath.isDirectory()) {
                // Only names ending in .png, .jpg or .jpeg are kept; a missing path or a
                // non-folder gives an empty list.
                File[] files = filePath.listFiles(new ImageFileFilter());
                for (File f : files) {
                    picFiles.add(new SerializableDataTwo(f.getAbsolutePath(), f.lastModified()));
                }
            }
            // Collections.sort requires SerializableDataTwo to be Comparable, so the order is
            // whatever its compareTo defines on path and modified time.
            Collections.sort(picFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return picFiles;
    }

    static class ImageFileFilter implements FileFilter {

        @Override
        public boolean accept(File path) {
            String abPath = path.getAbsolutePath();
            // The match is case-sensitive, so ".PNG" or ".JPG" files are skipped.
            return (abPath.endsWith(".png") || abPath.endsWith(".jpg") || abPath.endsWith(".jpeg"));
        }
    }

    public static byte[] getAssetFile(String path) {

        try {
            byte[] buffer;
            InputStream is;
            is = activity.getAssets().open(path);
            // The buffer is sized from available() and filled by a single read; null is returned
            // if the asset cannot be opened.
            int size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();

            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String encodeString(String data) {
        try {
            // Form-URL encoding in UTF-8, so a space becomes "+" and "a&b" becomes "a%26b".
            return URLEncoder.encode(data, "UTF-8");
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Shifts n left by shiftAmount, ORs in n shifted right by the remaining bits, then XORs with
     * xorKey. For 3562, the left shift gives 1823744 and the right shift by 23 gives 0.
     */
    public static int encodeInt(int n) {
        return ((n << shiftAmount) | (n >> (32 - shiftAmount))) ^ xorKey;
    }

    /**
     * Reverses the steps in the opposite order: XOR first, then the opposite shifts.
     */
    public static int decodeInt(int n) {
        n ^= xorKey;
        return (n >> shiftAmount) | (n << (32 - shiftAmount));
    }

    public static long encodeLong(long n) {
        // xorKey is an int widened to long; because it is negative, its sign extension sets all
        // upper 32 bits of the mask.
        return ((n << shiftAmount) | (n >> (64 - shiftAmount))) ^ xorKey;
    }

    public static long decodeLong(long n) {
        n ^= xorKey;
        return (n >> shiftAmount) | (n << (64 - shiftAmount));
    }

    /**
     * Starts from the extra-key resource chosen by type, and then, for each character of key,
     * finds that character's position in k_ValidChar, takes the keyGen character at that position
     * modulo keyGen's length, and replaces every occurrence of it with the key character. Type 1
     * appends key to the result; types 2 and 3 prepend it.
     */
    public static String keyGenerator(String key, int type) {

        String refChar = AppUtil.getStringRS(R.string.k_ValidChar);
        String keyGen = "";
        if (type == 1) {
            keyGen = AppUtil.getStringRS(R.string.k_ExtraKey1);
        }
        if (type == 2) {
            keyGen = AppUtil.getStringRS(R.string.k_ExtraKey2);
        }
        if (type == 3) {
            keyGen = AppUtil.getStringRS(R.string.k_ExtraKey3);
        }

        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            // Each key character must appear in k_ValidChar and keyGen must be non-empty.
            // Otherwise indexOf yields -1 or the modulo divides by zero, and the exception reaches
            // the caller. For example, with keyGen "abc", refChar "xyz" and key "y", the index is
            // 1, r is 'b', and keyGen becomes "ayc".
            char r = keyGen.charAt(refChar.indexOf(c) % keyGen.length());
            keyGen = keyGen.replace(r, c);
        }
        if (type == 1) {
            keyGen += key;
        }
        if (type == 2) {
            keyGen = key + keyGen;
        }
        if (type == 3) {
            keyGen = key + keyGen;
        }
        return keyGen;
    }

    public static String getUniqueCode(int width, int height) {

        // nextInt() % 9999 lies in -9998..9998, so its absolute value is 0..9998. Values below
        // 1000 get 1000 added, so 37 becomes 1037 and 0 becomes 1000, and the result always has
        // four digits.
        int uniCode = Math.abs((new Random()).nextInt() % 9999);
        while (uniCode < 1000) {
            if (uniCode < 1000) {
                uniCode += 1000;
            }
        }
        return String.valueOf(uniCode);
    }

    public static String tokenGenerator() {
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        Random rnd = new Random();
        String token = "";
        for (int i = 0; i < 5; i++)
            token += alphabet.charAt(Math.abs(rnd.nextInt()) % alphabet.length());
        return token;
    }

    public static void showToast(final String message, final int duration) {
        // Posted to the UI thread so it can be called from any thread, as long as activity is set.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // One Toast is reused: later calls update its text and duration, and show is
                    // skipped while its view is still on screen, so rapid calls replace text
                    // rather than queueing toasts.
                    if (toast == null) {
                        toast = Toast.makeText(activity, message, duration);
                    }
                    toast.setText(message);
                    toast.setDuration(duration);
                    View view = toast.getView();
                    if (view == null || !view.isShown()) {
                        toast.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void sleep(int time) {
        try {
            // An interrupt ends the sleep early and is swallowed.
            Thread.sleep(time);
        } catch (Exception ignored) {

        }
    }

    // Distance from point (rx0, ry0) to the line through (rx1, ry1) and (rx2, ry2)
    public static float distancing(float rx0, float ry0, float rx1, float ry1, float rx2, float ry2) {
        float dx = rx2 - rx1;
        float dy = ry2 - ry1;
        // The absolute 2D cross product is twice the triangle area; dividing by the segment length
        // gives the height. For example, (0,1) against the line through (0,0) and (2,0) gives 2 /
        // 2 = 1. If the two line points coincide, the divisor is zero.
        double cross = Math.abs((ry1 - ry0) * dx - (rx1 - rx0) * dy);
        return (float) (cross / Math.sqrt(dx * dx + dy * dy));
    }

    public static float spacing(float x1, float y1, float x2, float y2) {

        // Euclidean distance: (0,0) to (3,4) gives 5.
        double x = x2 - x1;
        double y = y2 - y1;
        return (float) Math.sqrt(x * x + y * y);
    }

    public static float rotate(float x1, float y1, float x2, float y2) {
        // Angle in degrees from the first point to the second, in -180..180. (0,0) to (1,1) gives
        // 45; with screen y pointing down, positive angles turn clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float rotation(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }

    public static float spacing(MotionEvent event) {

        // Needs at least two active pointers, because pointer index 1 is read directly.
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);

    }

    public static float rotation(MotionEvent event) {
        // Measured from pointer 1 towards pointer 0, the opposite direction to rotation(x1, y1,
        // x2, y2) called with the pointers in index order.
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    public static void midPoint(PointF point, MotionEvent event) {
        // Averages the first two pointers and writes the result into the caller's PointF instead
        // of allocating one.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public static int parseInt(String num) {

        try {
            // Any failure, including null or "12a", returns 0, which callers cannot tell apart
            // from a real "0".
            return Integer.parseInt(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static long parseLong(String num) {

        try {
            return Long.parseLong(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static float parseFloat(String num) {

        try {
            return Float.parseFloat(num);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getMD5String(String name) {

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(name.getBytes());
            byte[] messageDigest = digest.digest();
            BigInteger number = new BigInteger(1, messageDigest);
            // The hex width is twice the digest length, 32 for MD5, so leading zero bytes are kept
            // as zeros. The name is hashed using the platform default charset.
            return String.format("%0" + (messageDigest.length << 1) + "x", number);
        } catch (Exception e) {
        }
        // Returned only if hashing fails.
        return "DT-";
    }

    public static String SHA256(String str) {

        StringBuffer sb = new StringBuffer();
        try {

            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            byte[] buffer = str.getBytes("UTF-8");
            md.update(buffer);
            byte[] digest = md.digest();

            for (byte aDigest : digest) {
                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, so
                // byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toString((aDigest & 0xff) + 0x100, 16).substring(1));
            }
        } catch (Exception ignored) {
        }
        return sb.toString();
    }

    public static synchronized String getDeviceUID() {
        synchronized (AppUtil.class) {
            String deviceUId = null;
            // Each candidate source, the build serial, the ro.serialno system property and
            // ANDROID_ID, is turned into a name-based UUID, and a later success overwrites an
            // earlier one.
            if (Build.VERSION.SDK_INT > 8) {
                try {
                    String serial = null;
                    Class<?> clazz = Class.forName("android.os.Build");
                    serial = (String) clazz.getDeclaredField("SERIAL").get(null);
                    if (serial != null && serial != "unknown") {
                        UUID uuid = UUID.nameUUIDFromBytes(serial.getBytes("utf8"));
                        deviceUId = uuid.toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                String serial = null;
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getMethod("get", String.class);
                serial = (String) getMethod.invoke(clazz, "ro.serialno");
                if (serial != null && serial.length() > 0 && serial != "unknown") {
                    UUID uuid = UUID.nameUUIDFromBytes(serial.getBytes("utf8"));
                    deviceUId = uuid.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (androidId != null && androidId.length() > 0) {
                    UUID uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                    deviceUId = uuid.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The returned id always comes from this stored preference, replacing any candidate
            // computed above. When getStr gives null, a random UUID is generated and saved, so
            // later calls return the same value until the preference is cleared.
            deviceUId = PrefrenshData.getStr("T3dU5iD");
            if (deviceUId == null || deviceUId == "") {
                deviceUId = UUID.randomUUID().toString();
                PrefrenshData.setStr("T3dU5iD", deviceUId);
            }

            return deviceUId;
        }
    }

    public static String streamToString(InputStream inputStream) {

        try {
            StringBuilder builder = new StringBuilder();
            // Uses the platform default charset.
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line endings, so "a\nb" comes back as "ab".
                builder.append(line);
            }
            in.close();
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isWifiEnable() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Any state other than fully enabled, including enabling or unknown, counts as off.
        return (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED);
    }

    public static void disableWifi() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    public static void enableWifi() {
        WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }

    public static boolean hasInternet() {

        try {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return false;
            }
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // False when no connectivity service exists, when there is no active network, when it
            // is not connected, or on any exception.
            return activeNetwork == null ? false : activeNetwork.isConnected();
        } catch (Exception ignored) {
        }
        return false;
    }

    public static float clamp(float val, float min, float max) {

        // min is checked first, so when min > max every value returns either min or max. For
        // example, clamp(5, 0, 3) returns 3.
        if (val < min) {
            return min;
        } else if (val > max) {
            return max;
        }
        return val;
    }

    public static int clamp(int val, int min, int max) {

        if (val < min) {
            return min;
        } else if (val > max) {
            return max;
        }
        return val;
    }

    public static float getXPos(float value, float x1, float y1, float x2, float y2) {
        // Solves the line through (x1,y1) and (x2,y2) for x at y = value. With (0,0) and (10,20),
        // value 10 gives 5. A horizontal line divides by zero.
        return (value - y1) * (x2 - x1) / (y2 - y1) + x1;
    }

    public static float getYPos(float value, float x1, float y1, float x2, float y2) {
        // Solves the same line for y at x = value: with (0,0) and (10,20), value 5 gives 10. A
        // vertical line divides by zero.
        return (value - x1) * (y2 - y1) / (x2 - x1) + y1;
    }

    public static float signOf(float val) {
        // Zero, negative zero and NaN all return 1, because none of them compare below 0.
        return (val < 0) ? -1.0f : 1.0f;
    }
}
