/*
 * Decides whether app features are locked until the user shares them, using per-feature share
 * counts kept in PrefrenshData and a dash-separated config string. init loads the stored config
 * (or a built-in default) through setShareConfig, then records the install time once and seeds the
 * reset time from it. Because setShareConfig runs before the reset time exists on first launch,
 * getResetDays returns 0 then and no reset happens. All settings are static fields that each
 * setShareConfig call overwrites, and isFeaLock combines them with install age and share counts.
 */
package com.sellelia.makeup.instaface.libapi;

import java.util.Random;

public class ShareMakeUp {
    public static String TAG = "ShareMakeUp";

    public static ShareMakeUp instance;

    public static int shareCounter = 0;

    public static int shareTypeCosplay = 1;

    public static int shareTypeEffect = 2;

    //分享key, 记录每个功能分享了多少次
    public static String[] shareKeys = {
            "Shared_Makeup",
            "Shared_Cosplay",
            "Shared_Effect"
    };

    //功能锁定开关, 0不锁, 其他: 安装lockDays天后锁定
    public static int[] featureLockFlags = {
            0, 0, 0
    };
    /**
     * Default only; field 0 of the config replaces it.
     */
    public static int lockDays = 10;

    public static boolean show5Star = true;
    /**
     * Compared against a random value from 0 to 99 in isFeaLockRate, so 100 or more always runs
     * the full lock check.
     */
    public static int lockRatePercent = 50;

    private static String configKey = "AppShare_Config";

    //执行安装那一天
    private static String installTimeKey = "AppShare_InstallTime";

    //分享计数被重置的那一天
    private static String resetTimeKey = "AppShare_ResetTime";

    public static ShareMakeUp getInstance() {
        if(instance == null){
            instance = new ShareMakeUp();
        }
        return instance;
    }

    public static void init() {
        try {
            String cfg = PrefrenshData.getStr(configKey);
            if (cfg == null) {
                // Default config: lock after 0 days, reset shares after more than 60 days, show
                // the rating prompt, lock rate 100, and all three features lockable.
                cfg = "0-60-1-100-1-1-1";
            }
            setShareConfig(cfg);

            long ms = PrefrenshData.getLong(installTimeKey, 0);
            if (ms == 0) {
                //这个key一生只创建一次
                ms = System.currentTimeMillis();
                PrefrenshData.setLong(installTimeKey, ms);
            }

            //重置时间初始为安装时间
            if (PrefrenshData.getLong(resetTimeKey, 0) == 0) {
                long resetMs = ms;
                if (resetMs <= 0) {
                    resetMs = System.currentTimeMillis();
                }
                PrefrenshData.setLong(resetTimeKey, resetMs);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    //安装了多少天
    public static int getInstallDays() {
        int days = 0;
        try {
            long ms = PrefrenshData.getLong(installTimeKey, 0);

            if (ms <= 0) {
                return 0;
            }

            long dis = System.currentTimeMillis() - ms;
            // Integer division truncates to whole days, so 36 hours gives 1; the day length of
            // 86,400,000 ms still fits in an int.
            days = (int) (dis / (1000 * 3600 * 24));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return days;
    }

    //重置了多少天
    public static int getResetDays() {
        int days = 0;
        try {
            long ms = PrefrenshData.getLong(resetTimeKey, 0);

            if (ms <= 0) {
                return 0;
            }

            long dis = System.currentTimeMillis() - ms;
            days = (int) (dis / (1000 * 3600 * 24));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return days;
    }


    public static void resetShared() {
        // Uses featureLockFlags.length as the count for shareKeys, so both arrays must keep the
        // same length.
        int cnt = featureLockFlags.length;
        for (int i = 0; i < cnt; i++) {
            PrefrenshData.setInt(shareKeys[i], 0);
        }
    }

    public static boolean isShow5Star() {
        if (show5Star) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isFeaLockRate(int fea) {
        Random rand = new Random();
        int k = rand.nextInt(100);

        // With lockRatePercent 50, k values 0 to 50 pass, which is 51 of 100; a rate of 0 still
        // passes when k is 0.
        if (k <= lockRatePercent) {
            return isFeaLock(fea);
        } else {
            return false;
        }
    }

    /**
     * Locks only a valid feature index that has never been shared, has a nonzero flag, and whose
     * install is at least lockDays old.
     */
    public static boolean isFeaLock(int fea) {
        try {
            if (fea < 0) {
                return false;
            }

            if (fea >= featureLockFlags.length) {
                return false;
            }

            //已分享过则不锁
            if (getShared(fea) > 0) {
                return false;
            }

            if (featureLockFlags[fea] == 0) {
                return false;
            }

            long ms = PrefrenshData.getLong(installTimeKey, 0);
            long dis = System.currentTimeMillis() - ms;
            int pastDays = (int) (dis / (1000 * 3600 * 24));
            if (pastDays >= lockDays) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public static void setShared(int fea) {
        if (fea < 0 || fea >= featureLockFlags.length) {
            return;
        }
        // Records the share under this feature's key, which getShared reads and isFeaLock checks.
        PrefrenshData.getUpdateInt(shareKeys[fea]);
    }

    public static int getShared(int fea) {
        if (fea < 0 || fea >= featureLockFlags.length) {
            return 0;
        }
        return PrefrenshData.getInt(shareKeys[fea], 0);
    }

    public static void setShareConfig(String cfg) {
        try {
            String debugString = "Share cfg: ";

            String[] sv = cfg.split("-");
            if (sv == null) {
                return;
            }

            // A config with fewer than seven fields is ignored entirely and not stored; extra
            // fields are allowed.
            if (sv.length >= 7) {
            } else {
                return;
            }

            for (int i = 0; i < sv.length; i++) {
                debugString += String.format("m%d = %s, ", i, sv[i]);
            }

            lockDays = AppUtil.parseInt(sv[0]);

            //检查是否需要重置"已分享功能"
            int resetD = AppUtil.parseInt(sv[1]);
            int actualD = getResetDays();
            // The comparison is strict: with resetD 60, counts clear on day 61 and the reset clock
            // restarts from now.
            if (actualD > resetD) {
                resetShared();
                PrefrenshData.setLong(resetTimeKey, System.currentTimeMillis());
            }

            show5Star = (AppUtil.parseInt(sv[2]) == 1);

            lockRatePercent = AppUtil.parseInt(sv[3]);

            featureLockFlags[0] = AppUtil.parseInt(sv[4]);
            featureLockFlags[1] = AppUtil.parseInt(sv[5]);
            featureLockFlags[2] = AppUtil.parseInt(sv[6]);

            // Stored after the fields are applied, so the next init reuses this config.
            PrefrenshData.setStr(configKey, cfg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
