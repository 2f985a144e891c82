/*
 * Reads a packed archive stored in one Android raw resource. The resource starts with a
 * little-endian entry count, followed by that many 72-byte header records (folder, name, size,
 * offset), and then the file bytes. loadHeader must run first: it stores the context and resource
 * id in static fields and fills the static entry list that the lookup methods search. A lookup
 * matches an entry by folder, by name or by the "folder/name" path, then reopens the resource,
 * skips to the entry's offset and reads its bytes. The result is returned as a bitmap or a byte
 * array, written to a file, or extracted as ZIP members; no match yields null, -1 or false.
 */
package com.welbedex.beautyandbesticamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class loadFromRaw {
    private static String TAG = loadFromRaw.class.getSimpleName();

    /**
     * Set only by loadHeader; every method that reads file data reopens the resource through
     * these, so loadHeader must have run before any of them.
     */
    private static Context context = null;
    private static int resourceId = 0;
    /**
     * Headers are kept in file order, and each search stops at the first match, so a duplicate
     * folder/name pair resolves to the earliest record.
     */
    private static List<ResourceEntry> entries = new ArrayList<ResourceEntry>();

    public static void loadHeader(Context mContext, int mResourceId) {
        Log.debug(TAG, "## loadHeader... ");
        context = mContext;
        resourceId = mResourceId;

        // Cleared so that calling loadHeader again, even for another resource, leaves only the new
        // headers.
        entries.clear();
        try (InputStream inputStream = context.getResources().openRawResource(resourceId)) {
            byte[] buffer = new byte[12];
            // The count is the first four bytes, little-endian: bytes 03 00 00 00 give three
            // records.
            inputStream.read(buffer, 0, 4);
            int numFile = bytes2Int(buffer, 0);
            for (int i = 0; i < numFile; i++) {
                ResourceEntry entry = new ResourceEntry();
                // Each readHeader call consumes exactly 72 bytes, so records must be read back to
                // back in this order for the stream to stay aligned.
                entry.readHeader(inputStream);
                entries.add(entry);
            }
        } catch (IOException e) {
            // On failure the list keeps whatever headers were read before the exception.
            e.printStackTrace();
        }
    }

    /**
     * Returns bare names, not paths; folder must match exactly, so "a" does not match an entry in
     * folder "a/b".
     */
    public static List<String> listFiles(String folder) {
        List<String> ret = new ArrayList<String>();
        for (int i = 0; i < entries.size(); i++) {
            ResourceEntry entry = entries.get(i);
            if (entry.folder.equals(folder)) {
                ret.add(entry.fileName);
            }
        }
        return ret;
    }

    /**
     * Returns the text before the first underscore: "eye_01.png" gives "eye", "_x" gives "", and a
     * name with no underscore gives null.
     */
    public static String getPrefixName(String fileName) {
        String prefixName = null;
        try {
            int pos = fileName.indexOf('_');
            if (pos != -1) {
                prefixName = fileName.substring(0, pos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return prefixName;
    }

    /**
     * Appends distinct prefixes to the caller's list in entry order. A name is skipped whenever it
     * starts with any prefix already in the list, including ones the caller put there. For
     * example, names "lip_1", "lip_2" and "eye_1" with an empty list give ["lip", "eye"]; once
     * "lip" is present, "lipgloss_1" adds nothing.
     */
    public static void getFilePrefixes(String folder, List<String> prefixNames) {
        for (int i = 0; i < entries.size(); i++) {
            ResourceEntry entry = entries.get(i);
            if (entry.folder.equals(folder)) {
                // Used only as a found flag: null means no listed prefix matched.
                Integer ok = null;
                for (int k = 0; k < prefixNames.size(); k++) {
                    if (entry.fileName.startsWith(prefixNames.get(k))) {
                        ok = 1;
                        break;
                    }
                }
                if (ok == null) {
                    String prefixName = getPrefixName(entry.fileName);
                    if (prefixName != null) {
                        prefixNames.add(prefixName);
                    }
                }
            }
        }
    }

    /**
     * Same filter as listFiles, but appends to the caller's list instead of returning a new one.
     */
    public static void getListFiles(String folder, List<String> fileList) {
        for (int i = 0; i < entries.size(); i++) {
            ResourceEntry entry = entries.get(i);
            if (entry.folder.equals(folder)) {
                fileList.add(entry.fileName);
            }
        }
    }

    public static int getFilesCnt(String folder) {
        int nCnt = 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).folder.equals(folder)) {
                nCnt++;
            }
        }
        return nCnt;
    }

    /**
     * Appends "folder/name" paths, the form matched exactly by getBitmapPath(String, int),
     * getDataPath(String), writeToFile, writeToFileOne and unZipFiles.
     */
    public static void getFolderFiles(String folder, List<String> fileList) {
        for (int i = 0; i < entries.size(); i++) {
            ResourceEntry entry = entries.get(i);
            if (entry.folder.equals(folder)) {
                fileList.add(folder + "/" + entry.fileName);
            }
        }
    }

    /**
     * An empty filePrefix matches every name in the folder.
     */
    public static void getFolderFiles(String folder, String filePrefix,
                                      List<String> fileList) {
        for (int i = 0; i < entries.size(); i++) {
            ResourceEntry entry = entries.get(i);
            if (entry.folder.equals(folder)) {
                if (entry.fileName.startsWith(filePrefix)) {
                    fileList.add(folder + "/" + entry.fileName);
                }
            }
        }
    }

    /**
     * Matches the name alone, ignoring the folder, so the first entry with that name in any folder
     * wins.
     */
    public static Bitmap getBitmapFile(String fileName) {
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (entry.fileName.equals(fileName)) break;
            // Reset on each mismatch, so entry is non-null after the loop only if the break was
            // taken.
            entry = null;
        }
        if (entry == null) return null;
        return getBitmap(entry.offset, entry.size, null);
    }

    public static Bitmap getBitmapPath(String folder, String filename) {
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (entry.folder.equals(folder) && entry.fileName.equals(filename))
                break;
            entry = null;
        }
        if (entry == null) return null;
        return getBitmap(entry.offset, entry.size, null);
    }

    /**
     * The path must equal folder + "/" + name exactly. With inSampleSize 2 the image decodes at
     * half width and half height; inMutable asks for a bitmap that can be drawn on.
     */
    public static Bitmap getBitmapPath(String path, int inSampleSize) {
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (path.equals(entry.folder + "/" + entry.fileName)) {
                break;
            }
            entry = null;
        }
        if (entry == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inMutable = true;
        return getBitmap(entry.offset, entry.size, options);
    }

    /**
     * Splits the path at its last slash and only requires the entry's folder to start with the
     * part before it. For example, "skin/a.png" matches name "a.png" in folder "skin" or
     * "skin_hd", whichever comes first; a path with no slash returns null.
     */
    public static Bitmap getBitmapPathEx(String path, int inSampleSize) {
        int slashPos = path.lastIndexOf('/');
        if (slashPos < 0) return null;
        String foldPath = path.substring(0, slashPos);
        String fileName = path.substring(slashPos + 1);
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (entry.folder.startsWith(foldPath) && fileName.equals(entry.fileName)) {
                break;
            }
            entry = null;
        }
        if (entry == null) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = inSampleSize;
        options.inMutable = true;
        return getBitmap(entry.offset, entry.size, options);
    }

    /**
     * Opens a fresh stream for each call, skips to the absolute offset and reads exactly size
     * bytes. readFully throws if fewer remain, which lands in the IOException handler and yields
     * null. Decoding also yields null when the bytes are not an image BitmapFactory can read, and
     * an OutOfMemoryError is caught and turned into null.
     */
    private static Bitmap getBitmap(int offset, int size, BitmapFactory.Options options) {
        try (InputStream inputStream = context.getResources()
                    .openRawResource(resourceId)) {
            inputStream.skip(offset);
            byte[] buffer = new byte[size];
            new DataInputStream(inputStream).readFully(buffer);

            Bitmap bitmap = null;
            if (options == null) {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, size);
            } else {
                bitmap = BitmapFactory.decodeByteArray(buffer, 0, size, options);
            }
            try {
                System.gc();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Defaults: existing files are overwritten and member names are kept as they are.
     */
    public static int unZipFiles(String path, String dest) {
        return unZipFiles(path, dest, true, false);
    }

    /**
     * Treats the entry's bytes as a ZIP stream and writes each member to dest plus "/" plus its
     * name, or the name's MD5 string when hashName is set. With rewrite false, existing files are
     * kept. The result is -1 when no entry matches; otherwise it counts the members processed,
     * including kept ones but not members whose write threw.
     */
    public static int unZipFiles(String path, String dest, boolean rewrite, boolean hashName) {
        Log.debug(TAG, "## unZipFiles " + path);
        InputStream inputStream = null;
        ResourceEntry entry = null;
        int i = 0;
        for (; i < entries.size(); i++) {
            try {
                entry = entries.get(i);
                if (path.equals(entry.folder + "/" + entry.fileName)) break;
                entry = null;
            } catch (Exception ex) {

            }
        }
        if (entry == null) return -1;
        // The stream is not limited to entry.size; reading stops when getNextEntry reports no
        // further member.
        inputStream = context.getResources().openRawResource(resourceId);
        try {
            inputStream.skip(entry.offset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int count = 0;
        byte buffer[] = new byte[1024];
        ZipInputStream zin = new ZipInputStream(inputStream);
        ZipEntry ze = null;
        try {
            ze = zin.getNextEntry();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int numFiles = 0;
        while (ze != null) {
            try {
                String filename = ze.getName();
                String realname = filename;
                if (hashName) realname = loadRawFile.getMD5String(filename);
                Log.debug(TAG, " Zip entry file: " + filename + ". Save name: " + realname);
                // The member name is used directly under dest, so a name with subfolders needs
                // those folders to exist already; otherwise the FileOutputStream constructor
                // throws and the member is skipped.
                File fileLocal = new File(dest + "/" + realname);
                if(!fileLocal.exists() || rewrite) {
                    try (FileOutputStream fOutput = new FileOutputStream(fileLocal)) {
                        // read returns -1 at the end of the current member, not at the end of the
                        // resource.
                        while ((count = zin.read(buffer, 0, 1024)) > -1) {
                            fOutput.write(buffer, 0, count);
                        }
                    }
                }
                zin.closeEntry();
                numFiles++;
                ze = zin.getNextEntry();
            } catch (Exception ex) {
                // A member that fails is skipped, not retried.
                try {
                    ze = zin.getNextEntry();
                } catch (IOException e) {
                    ze = null;
                }
            }
        }
        try {
            zin.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.debug(TAG, "## unZipFiles Done! numFiles = " + numFiles);
        return numFiles;
    }

    /**
     * Loads the whole entry into memory and then writes it out in one call. A missing entry or any
     * exception gives false, including a null buffer from getBytes.
     */
    public static boolean writeToFileOne(String path, String dest) {
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            try {
                entry = entries.get(i);
                if (path.equals(entry.folder + "/" + entry.fileName)) {
                    break;
                }
                entry = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (entry != null) {
            try {
                byte[] buffer = getBytes(entry.offset, entry.size);
                File toFile = new File(dest);
                FileOutputStream outputStream = new FileOutputStream(toFile);
                outputStream.write(buffer, 0, entry.size);
                outputStream.close();
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Streams the entry into dest in chunks of at most 4096 bytes instead of buffering it whole.
     */
    public static boolean writeToFile(String path, String dest) {
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            try {
                ResourceEntry candidate = entries.get(i);
                if (path.equals(candidate.folder + "/" + candidate.fileName)) {
                    entry = candidate;
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (entry != null) {
            int MAXX = 4096;
            byte[] buffer = new byte[MAXX];
            File toFile = new File(dest);
            try (FileOutputStream outputStream = new FileOutputStream(toFile);
                 InputStream inputStream = context.getResources().openRawResource(resourceId)) {
                long dataSize = 0;
                inputStream.skip(entry.offset);
                while (dataSize < entry.size) {
                    // The remaining byte count, capped at MAXX: a 10000-byte entry is read as
                    // 4096, 4096 and 1808 bytes.
                    int sz = entry.size - (int) dataSize;
                    if (sz > MAXX) sz = MAXX;
                    // If the resource ends early, read returns -1, write throws and the method
                    // returns false.
                    int cnt = inputStream.read(buffer, 0, sz);
                    outputStream.write(buffer, 0, cnt);
                    dataSize += cnt;
                }
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Returns the raw bytes of the entry whose folder and name both match exactly; null when none
     * matches or the read fails.
     */
    public static byte[] getDataPath(String folder, String filename) {
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (entry.folder.equals(folder) && entry.fileName.equals(filename))
                break;
            entry = null;
        }
        if (entry == null) return null;
        return getBytes(entry.offset, entry.size);
    }

    /**
     * Same as the two-argument form, with the path compared to folder + "/" + name.
     */
    public static byte[] getDataPath(String path) {
        ResourceEntry entry = null;
        for (int i = 0; i < entries.size(); i++) {
            entry = entries.get(i);
            if (path.equals(entry.folder + "/" + entry.fileName)) break;
            entry = null;
        }
        if (entry == null) return null;
        return getBytes(entry.offset, entry.size);
    }

    /**
     * Same read as getBitmap without decoding; returns null on any IOException, including a short
     * read.
     */
    private static byte[] getBytes(int offset, int size) {
        try (InputStream inputStream = context.getResources()
                    .openRawResource(resourceId)) {
            inputStream.skip(offset);
            byte[] buffer = new byte[size];
            new DataInputStream(inputStream).readFully(buffer);
            return buffer;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Little-endian: bytes {0x10, 0x27, 0x00, 0x00} give 0x2710 = 10000. A top byte of 0x80 or
     * more makes the result negative, and start + 3 must lie inside the buffer.
     */
    public static int bytes2Int(byte[] buffer, int start) {
        return (buffer[start] & 0xff) + ((buffer[start + 1] & 0xff) << 8)
                + ((buffer[start + 2] & 0xff) << 16)
                + ((buffer[start + 3] & 0xff) << 24);
    }

    // Header record: folder (32 bytes), file name (32 bytes),
    // size and offset (4 bytes each, little-endian).
    static class ResourceEntry {
        /**
         * NUL characters are stripped, so a 32-byte field holding "face" and 28 zero bytes reads
         * as "face".
         */
        public String folder;
        public String fileName;
        public int size;
        /**
         * Absolute position from the start of the resource, since readers skip this many bytes on
         * a freshly opened stream.
         */
        public int offset;

        /**
         * Reads the four fields in the fixed record order. Each text field is decoded as UTF-8 and
         * every NUL removed, not only trailing ones. An IOException leaves the fields not yet read
         * at their defaults.
         */
        public void readHeader(InputStream inputStream) {
            try {
                byte[] buffer = new byte[128];
                inputStream.read(buffer, 0, 32);
                folder = new String(buffer, 0, 32, "UTF-8").replace("\0", "");
                inputStream.read(buffer, 0, 32);
                fileName = new String(buffer, 0, 32, "UTF-8").replace("\0", "");
                inputStream.read(buffer, 0, 4);
                size = bytes2Int(buffer, 0);
                inputStream.read(buffer, 0, 4);
                offset = bytes2Int(buffer, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
