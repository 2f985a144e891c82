/*
 * Decides whether a share prompt should appear to unlock a feature, keeping its state in
 * SavePreference. `init` applies the saved or default seven-field config through `setShareConfig`,
 * then writes install and reset timestamps once. Index i lines up across `sharedKeys` and
 * `sharedCounts`. `isFeaLock` reports a feature locked until its key records a share, the install
 * age reaches `resetThresholdDays`, and its count is nonzero. `isShowShare` adds a random
 * percentage gate on top.
 */
package com.welbedex.beautyandbesticamera;

import java.util.Random;

public class shareUtil {

    public static String logTag = "shareUtil";

    public static shareUtil instance;

    //type share
    public static int typeZero;
    public static int typeOne = 1;
    public static int typeTwo = 2;
    // The feature that a share unlocks in the beauty editor (the Fantasy filters): Shared_Bestie.
    public static int spareCount = typeZero;

    /**
     * Index-parallel with `sharedCounts`; a count of 0 in `sharedCounts` means that feature is
     * never reported as locked.
     */
    public static String[] sharedKeys = new String[] {"Shared_Bestie", "Shared_Brushes", "Shared_Others"};
    public static int[] sharedCounts = {0, 0, 0};

    /**
     * Defaults that the first successful `setShareConfig` replaces.
     */
    public static int resetThresholdDays=10;
    public static boolean show5Star=true;
    public static int sharePercent=50;

    private static String shareConfigKey = "AppShare_Config";
    private static String installTimeKey = "AppShare_InstallTime";
    private static String resetTimeKey = "AppShare_ResetTime";

    public  static boolean Recorddistroyedads=false;
    public  static boolean RecordbackAds=false;


    public static shareUtil getInstance()
    {
        if(instance ==null)
            instance = new shareUtil();
        return instance;
    }

    public static void init()
    {
        Log.debug(logTag, "# shareUtil::init ...");
        try {
            String str = SavePreference.getStr(shareConfigKey);
            // The default config means: threshold 0 days, reset window 60 days, 5-star shown, 100
            // percent share chance, and all three features lockable.
            if(str==null)
                str = "0-60-1-100-1-1-1";
            Log.debug(logTag, "# Load last app share config: " + str);
            setShareConfig(str);

            // Runs after the config is applied, so on first launch `getResetDays` still sees no
            // reset time and returns 0, which prevents a reset.
            long installTime = SavePreference.getLong(installTimeKey, 0);
            if(installTime==0) {
                installTime = System.currentTimeMillis();
                SavePreference.setLong(installTimeKey, installTime);
            }

            // On first run the reset clock starts at the install time.
            long resetTime = SavePreference.getLong(resetTimeKey, 0);
            if(resetTime==0) {
                if(installTime>0)
                    resetTime = installTime;
                else
                    resetTime = System.currentTimeMillis();
                SavePreference.setLong(resetTimeKey, resetTime);
            }

        }catch (Exception e){e.printStackTrace();}

    }

    public static int getInstallDays()
    {
        try {
            long installTime = SavePreference.getLong(installTimeKey, 0);
            if(installTime<=0)
                return 0;
            // Integer division floors whole days, so 1.9 days reports as 1.
            long days = (System.currentTimeMillis() - installTime) / 86400000L;
            return (int)days;
        }catch (Exception e){e.printStackTrace();}

        return 0;
    }
    public static int getResetDays()
    {
        try {
            long resetTime = SavePreference.getLong(resetTimeKey, 0);
            if(resetTime<=0)
                return 0;
            long days = (System.currentTimeMillis() - resetTime) / 86400000L;
            return (int)days;
        }catch (Exception e){e.printStackTrace();}

        return 0;
    }

    /**
     * Writes 0 under all three share keys, which makes `getShared` return 0 so those features can
     * lock again.
     */
    public static void resetShared()
    {
        for(int i=0;i<sharedCounts.length;i++){
            SavePreference.setInt(sharedKeys[i], 0);
        }
    }

    public static boolean isShow5Star()
    {
        return show5Star;
    }

    public static boolean isShowShare(int count){
        Random r = new Random();
        // nextInt(100) gives 0–99 and the test is inclusive, so 50 passes 51 of 100 draws and 100
        // always passes.
        return (r.nextInt(100)<=sharePercent) && isFeaLock(count);
    }
    public static boolean isFeaLock(int index)
    {
        try {
            if(index<0 || index>=sharedCounts.length ||
                    getShared(index)>0 ||
                    sharedCounts[index]==0)
                return false;
            long installTime = SavePreference.getLong(installTimeKey, 0);
            long days = (System.currentTimeMillis() - installTime) / 86400000L;
            return (days>=resetThresholdDays);
        }catch (Exception e){e.printStackTrace();}
        return false;
    }

    public static void setShared(int index)
    {
        if(index>=0 && index<sharedCounts.length) {
            // Updates the same preference key that `getShared` reads; any value above 0 there
            // unlocks the feature in `isFeaLock`.
            SavePreference.getUpdateInt(sharedKeys[index]);
        }
    }

    public static int getShared(int index)
    {
        if(index>=0 && index<sharedCounts.length) {
            return SavePreference.getInt(sharedKeys[index],0);
        }
        return 0;
    }

    /**
     * Fields are: 0 threshold days, 1 reset window days, 2 five-star flag (1 = on), 3 share
     * percent, 4–6 per-feature counts. Fewer than seven fields changes nothing.
     */
    public static void setShareConfig(String cfg)
    {
        Log.debug(logTag, "# setShareConfig cfg = "+cfg);
        try {
            String[] stringArray = cfg.split("-");
            if (stringArray != null && stringArray.length >=7) {
                String configInfo = "Share cfg: ";
                for(int i=0;i<stringArray.length;i++)
                {
                    configInfo+=String.format("m%d = %s, ", i, stringArray[i]);
                }
                Log.debug(logTag, configInfo);

                resetThresholdDays = loadRawFile.parseInt(stringArray[0]);
                // When more days than the window have passed since the last reset, shared marks
                // are cleared and the clock restarts. For example, 61 days against 60 triggers a
                // reset.
                if(getResetDays()>loadRawFile.parseInt(stringArray[1]))
                {
                    resetShared();
                    SavePreference.setLong(resetTimeKey, System.currentTimeMillis());
                }

                show5Star = loadRawFile.parseInt(stringArray[2])==1;
                sharePercent = loadRawFile.parseInt(stringArray[3]);

                sharedCounts[0] = loadRawFile.parseInt(stringArray[4]);
                sharedCounts[1] = loadRawFile.parseInt(stringArray[5]);
                sharedCounts[2] = loadRawFile.parseInt(stringArray[6]);

                // Saved only after every field has been applied; an exception partway through
                // skips saving but keeps the assignments already made.
                SavePreference.setStr(shareConfigKey, cfg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
