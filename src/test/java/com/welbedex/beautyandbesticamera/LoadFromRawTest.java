/*
 * Checks lookups in the packed raw resource: loadHeader reads R.raw.data_pack first, and every
 * later lookup, unpack and copy in this test depends on it. An absent entry gives null, -1 or
 * false and writes no file, while a present entry is copied byte for byte.
 */
package com.welbedex.beautyandbesticamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LoadFromRawTest {

    /** A path that is not in the packed data finds no entry; a copied entry reports success. */
    @Test
    public void aPathNotInThePackFindsNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        loadFromRaw.loadHeader(context, R.raw.data_pack);
        File out = new File(context.getCacheDir(), "look.yol");
        assertNull(loadFromRaw.getDataPath("youlook_makeup/Original.yol"));
        // Both getDataPath forms, full path and folder plus name, are checked against the same
        // absent entry.
        assertNull(loadFromRaw.getDataPath("youlook_makeup", "Original.yol"));
        assertEquals(-1, loadFromRaw.unZipFiles("youlook_makeup/Original.yol", context.getCacheDir().getPath()));
        assertFalse(loadFromRaw.writeToFileOne("youlook_makeup/Original.yol", out.getPath()));
        // A failed copy must not leave an empty or partial file behind.
        assertFalse(out.exists());

        assertTrue(loadFromRaw.writeToFileOne("youlook_makeup/Party.yol", out.getPath()));
        // getDataPath returns the entry's bytes, so equality shows the whole entry was copied
        // unchanged.
        assertArrayEquals(loadFromRaw.getDataPath("youlook_makeup/Party.yol"), Files.readAllBytes(out.toPath()));
    }
}
