package com.sellelia.makeup.instaface.libapi;

/**
 * Stand-in for the XXTEA decoder of AppUtil's hidden key blob. The keys stay hidden: it decodes
 * nothing and answers null, so AppUtil.loadAppKeys goes on as its catch allows.
 */
public class XXTEA {
    public static String decryptString(String data, String key) {
        return null;
    }
}
