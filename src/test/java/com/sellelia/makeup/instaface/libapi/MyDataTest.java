/*
 * Loads the header of the packed raw data resource and checks lookups against it. A path absent
 * from the pack gives null from both getDataPath forms, −1 from unZipFiles and false from
 * writeToFileOne. A present entry is written out and reports true.
 */
package com.sellelia.makeup.instaface.libapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welbedex.beautyandbesticamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyDataTest {

    /** A path that is not in the packed data finds no entry and writes nothing; a copied entry reports success. */
    @Test
    public void aPathNotInThePackFindsNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // The header is loaded before any lookup in this test.
        MyData.loadHeader(context, R.raw.data_pack);
        File out = new File(context.getCacheDir(), "look.yol");
        assertNull(MyData.getDataPath("youlook_makeup/Original.yol"));
        assertNull(MyData.getDataPath("youlook_makeup", "Original.yol"));
        assertEquals(-1, MyData.unZipFiles("youlook_makeup/Original.yol", context.getCacheDir().getPath()));
        assertFalse(MyData.writeToFileOne("youlook_makeup/Original.yol", out.getPath()));
        // The failed write must not leave an output file behind.
        assertFalse(out.exists());
        assertTrue(MyData.writeToFileOne("youlook_makeup/Party.yol", out.getPath()));
    }
}
