package com.sellelia.makeup.instaface.libapi;

/**
 * Flags the makeup screen leaves for the screen that started it.
 */
public class util {
    /** Set when the makeup screen is left through back, Yes or No of the save dialog. */
    public static boolean setfilter = false;
}
