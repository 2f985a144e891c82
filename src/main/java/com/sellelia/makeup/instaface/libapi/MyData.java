/*
 * Serves files packed into one raw Android resource. loadHeader reads a table of folder, file
 * name, size and offset records into a static list, and it must run first because it also stores
 * the context and resource id that every later read uses. Each lookup scans that list by folder
 * and name, takes the first match, then reopens the same resource, skips to the entry's offset and
 * reads its bytes. Those bytes become a bitmap, a byte array, a copied file, or the members of a
 * zip archive unpacked to a folder. Until loadHeader runs, the list is empty and lookups return
 * null, -1 or false.
 */
package com.sellelia.makeup.instaface.libapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MyData {
	
	public static Context UniversalContex = null;
	public static Uri MainUri = null;
    public static Uri ResultUri = null;
	public static String photoPath = null;
	private static int resultCode;
	private static String TAG = "MyData";
	/**
	 * One record from the table at the head of the resource. offset counts from the start of the
	 * resource stream, because every reader opens the resource anew and skips that many bytes.
	 */
	static class Entry
	{		
		public String folder;
		public String fileName;	
		public int size;
		public int offset;
		
		// Reads one 72-byte record: folder (32), file name (32), size (4), offset (4)
		public void readHeader (InputStream is) 
		{
			try
			{
				// Each read reuses the first bytes of this buffer, so size and offset both decode
				// from index 0.
				byte[] buf = new byte[128];
				is.read(buf, 0, 32);
				// The fixed 32-byte fields are padded with NUL characters, which are removed so
				// names compare equal to plain strings; "eyes" followed by 28 NULs becomes "eyes".
				folder = new String(buf, 0, 32, "UTF-8").replace("\0", "");
				
				is.read(buf, 0, 32);
				fileName = new String(buf, 0, 32, "UTF-8").replace("\0", "");
				
				is.read(buf, 0, 4);
				size = MyData.bytes2Int(buf, 0);
				
				is.read(buf, 0, 4);
				offset = MyData.bytes2Int(buf, 0);
			}
			catch (IOException e) 
			{
				// On a read error the fields keep whatever was set so far, and loadHeader still
				// adds the entry.
				e.printStackTrace();
			}
		}
	}
	
	private static Context resContext = null; 
	private static int resId;
	/**
	 * Entries in table order, shared by every lookup; each lookup stops at its first match.
	 */
	private static List<Entry> entries = new ArrayList<Entry>();
	
	/**
	 * The table is a 4-byte little-endian count followed by that many records. Calling this again
	 * replaces the stored context, the resource and all earlier entries.
	 */
	public static void loadHeader(Context context, int resourceId)
	{
		resContext = context;
		resId = resourceId;
		
		entries.clear();
		
		try (InputStream is = resContext.getResources().openRawResource(resId))
		{
			byte[] by = new byte[12];
			
			is.read(by, 0, 4);
			// With a count of 3, the table takes 4 + 3 * 72 = 220 bytes before the first entry
			// body.
			int entryCount = bytes2Int(by, 0);
			
			for(int i = 0; i < entryCount; i++)
			{
				Entry entry = new Entry();
				entry.readHeader(is);
				
				entries.add(entry);
			}			
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns bare file names without the folder, in table order; an unknown folder gives an empty
	 * list.
	 */
	public static List<String> listFiles(String folder)
	{
		List<String> list = new ArrayList<String>();
		
		for(int i = 0; i < entries.size(); i++)
		{
			Entry entry = entries.get(i);
			if(entry.folder.equals(folder))
			{
				list.add(entry.fileName);										
			}
		}
		
		return list;
	}

	/**
	 * Returns the text before the first underscore, so "lip_03.png" gives "lip". A name with no
	 * underscore gives null, a leading underscore gives an empty string, and a null name throws
	 * inside the try and also gives null.
	 */
	public static String getPrefixName(String filename) {
		String prefixName = null;

		try {
			int pos = filename.indexOf('_');
			if (pos != -1) {
				prefixName = filename.substring(0, pos);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return prefixName;
	}

	/**
	 * prefixList is both the output and the set already seen. A name is skipped when it starts
	 * with any listed prefix: with "lip" present, "lip_01" and "lipstick_02" are both skipped,
	 * while "eye_01" adds "eye".
	 */
	public static void getFilePrefixes(String folder, List<String> prefixList) {
		for(int i = 0; i < entries.size(); i++)
		{
			Entry entry = entries.get(i);
			if(entry.folder.equals(folder))
			{
				// Stays null unless some listed prefix matches; only null is tested below.
				Boolean found = null;
				for(int j = 0; j < prefixList.size(); j++)
				{
					if (entry.fileName.startsWith(prefixList.get(j))) {
						found = true;
						break;
					}
				}

				if (found == null) {
					String prefixName = getPrefixName(entry.fileName);
					if (prefixName != null) {
						prefixList.add(prefixName);
					}
				}
			}
		}
	}

	/**
	 * Appends to the caller's list and keeps what is already there, so repeated calls add
	 * duplicates.
	 */
	public static void getListFiles(String folder, List<String> listFiles)
	{
		for(int i = 0; i < entries.size(); i++)
		{
			Entry entry = entries.get(i);
			if(entry.folder.equals(folder))
			{
				listFiles.add(entry.fileName);										
			}
		}
	}
	
	public static int getFilesCnt(String folder)
	{
		int count = 0;
		
		for(int i = 0; i < entries.size(); i++)
		{
			Entry entry = entries.get(i);
			if(entry.folder.equals(folder))
			{
				count++;										
			}
		}
		
		return count;
	}
	
	/**
	 * Builds "folder/name" paths, the form that getBitmapPath(String, int), getDataPath(String),
	 * unZipFiles and writeToFile compare against.
	 */
	public static void getFolderFiles(String folder, List<String> listFiles)
	{
		for(int i = 0; i < entries.size(); i++)
		{
			Entry entry = entries.get(i);			
			if(entry.folder.equals(folder))
			{
				listFiles.add(folder + "/" + entry.fileName);											
			}
		}
	}	
	
	public static void getFolderFiles(String folder, String prefix, List<String> listFiles)
	{
		for(int i = 0; i < entries.size(); i++)
		{
			Entry entry = entries.get(i);			
			if (entry.folder.equals(folder))
			{
				// An empty prefix matches every file in the folder.
				if (entry.fileName.startsWith(prefix)) {
					listFiles.add(folder + "/" + entry.fileName);
				}
			}
		}
	}	
	
	/**
	 * Matches on file name alone across all folders, so when two folders hold the same name the
	 * earlier table entry wins.
	 */
	public static Bitmap getBitmapFile(String filename)
	{
		Entry entry = null;
		for(int i = 0; i < entries.size(); i++)
		{				
			entry = entries.get(i);
			if (entry.fileName.equals(filename))
			{					
				break;														
			}
			// Reset on each miss so a loop that ends without a match leaves entry null for the
			// check below.
			entry = null;
		}
		
		if(entry == null)
		{					
			return null;										
		}
        	
		return getBitmap(entry.offset, entry.size, null);
	}

	public static Bitmap getBitmapPath(String folder, String filename)
	{
		Entry entry = null;
		for(int i = 0; i < entries.size(); i++)
		{				
			entry = entries.get(i);
			if (entry.folder.equals(folder))
			{
				if (entry.fileName.equals(filename)) {
					break;
				}
			}
			entry = null;
		}

		if (entry == null) {
			return null;
		}

		return getBitmap(entry.offset, entry.size, null);
	}

	/**
	 * Compresses to JPEG at quality 60 into one fixed file at the root of external storage,
	 * replacing it on each call. Errors are caught and ignored, so the File is returned whether or
	 * not the write succeeded.
	 */
	public static File savebitmap(Bitmap bmp) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 60, bytes);
		File f = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "testimage.jpg");
		try {
			f.createNewFile();
			FileOutputStream fo;

			fo = new FileOutputStream(f);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (Exception e) {
		}

		return f;
	}
	
	/**
	 * path must match "folder/name" exactly. An inSampleSize of 2 decodes at half width and half
	 * height, and inMutable asks for a bitmap that can be drawn on.
	 */
	public static Bitmap getBitmapPath(String path, int sampleSize)
	{
		Entry entry = null;
		for(int i = 0; i < entries.size(); i++)
		{				
			entry = entries.get(i);			
			if(path.equals(entry.folder + "/" + entry.fileName))
			{					
				break;														
			}
			entry = null;
		}

		if (entry == null) {
			return null;
		}
 
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inMutable = true;
        
        return getBitmap(entry.offset, entry.size, options);
	}

	/**
	 * Splits at the last slash, so "a/b/c.png" gives folder "a/b" and name "c.png". The entry's
	 * folder only has to start with that folder part, so an entry in folder "a/b2" also matches. A
	 * path without a slash returns null.
	 */
	public static Bitmap getBitmapPathEx(String path, int sampleSize)
	{
		int lastPos = path.lastIndexOf('/');
		if (lastPos < 0) {
			return null;
		}

		String folder = path.substring(0, lastPos);
		String filename = path.substring(lastPos + 1);

		Entry entry = null;
		for(int i = 0; i < entries.size(); i++)
		{
			entry = entries.get(i);

			if (entry.folder.startsWith(folder)) {
				if (filename.equals(entry.fileName))
				{
					break;
				}
			}
			entry = null;
		}

		if (entry == null) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inMutable = true;

		return getBitmap(entry.offset, entry.size, options);
	}

	/**
	 * readFully throws EOFException, an IOException, when fewer than size bytes remain, and null
	 * is returned. An OutOfMemoryError from the allocation or the decode also gives null, as does
	 * data that BitmapFactory cannot decode.
	 */
	private static Bitmap getBitmap(int pos, int size, BitmapFactory.Options options)
	{
		 try (InputStream is = resContext.getResources().openRawResource(resId))
		    {       
		        is.skip(pos);
		        
		        byte[] by = new byte[size];            
		        new DataInputStream(is).readFully(by);
		        
		        Bitmap bmp = null;
		        if(options == null) {
					bmp = BitmapFactory.decodeByteArray(by, 0, size);
				} else {
					bmp = BitmapFactory.decodeByteArray(by, 0, size, options);
				}
		        
		        try
		        {
		        	System.gc();
		        }
		        catch (OutOfMemoryError ex)
		        {
		        	ex.printStackTrace();
		        }
		        
		        return bmp;
		    }
		    catch(OutOfMemoryError ex)
		    {
		        ex.printStackTrace();
		        return null;
		    }
		    catch (IOException e) 
		    {
				e.printStackTrace();
				return null;
			}
	}
	
	/**
	 * Overwrites existing files and keeps member names.
	 */
	public static int unZipFiles(String fullPath, String destFolder)
	{
		return unZipFiles(fullPath, destFolder, true, false);
	}
	
	/**
	 * The entry's body is a zip archive, and each member is written into destFolder. The result
	 * counts every member written or kept, is -1 when no entry has that path, and is 0 when an
	 * exception escapes the loop.
	 */
	public static int unZipFiles(String fullPath, String destFolder, boolean overWrite, boolean nameAsHash)
	{		
		try 
		{		
			Entry entry = null;
			for(int i = 0; i < entries.size(); i++)
			{				
				try {
					entry = entries.get(i);			
					if(fullPath.equals(entry.folder + "/" + entry.fileName))
					{
						break;														
					}
					entry = null;
				} 
				catch (Exception e) {
					resultCode = 0;
				}
				
			}
			
			if(entry == null)
			{
				return -1;
			}					
			
			InputStream is = resContext.getResources().openRawResource(resId);
		        
			// entry.size is not used here: ZipInputStream reads member by member from this offset
			// until getNextEntry returns null.
			is.skip(entry.offset);
			
			int BUFFER_SIZE = 1024;
			byte data[] = new byte[BUFFER_SIZE];
			
			
			ZipInputStream zip = new ZipInputStream(is);
			ZipEntry entryZip = null;
			
			int count = 0;
			int totalRead = 0;
			while((entryZip = zip.getNextEntry()) != null)
			{								
				try
				{															
					String entryName = entryZip.getName();	
					if (nameAsHash) {
						// The output file name becomes whatever AppUtil.getMD5String returns for
						// the member name.
						entryName = AppUtil.getMD5String(entryName);
					}
					
							
					// Members go straight under destFolder. A name containing slashes needs those
					// directories to exist, or FileOutputStream throws, and that member is neither
					// written nor counted.
					File outFile = new File(destFolder + "/" + entryName);
		            
					boolean extractFile = true;
					{
				        // When overWrite is false, an existing file is left untouched.
				        if(!overWrite && outFile.exists())
	            		{
	            			extractFile = false;
	            		}           		
					}
						
					
					if(extractFile)
					{

						try (FileOutputStream fos = new FileOutputStream(outFile))
						{
							int cntRead = 0;
							// zip.read returns -1 at the end of the current member, not at the end
							// of the archive.
							while((cntRead = zip.read(data, 0, BUFFER_SIZE)) > -1)
							{						
							   	fos.write(data, 0, cntRead);
							   	totalRead += cntRead;	
							}
						}
							
					}					
					// Counted once written, so members kept as existing files count and a member
					// that fails does not.
					++count;
				}
				catch(Exception e)
				{
					
				}
					
				try
				{
					// Errors here are ignored so the loop can move on to the next member.
					zip.closeEntry();
				}
				catch(Exception e)
				{
					
				}
						
			}

		    zip.close();					
			is.close();		
						
			return count;
		} 
		catch (Exception e) 
		{			
		}
		
		return 0;
	}
			
	/**
	 * Loads the whole entry into memory before writing it. Returns true once the file is written.
	 */
	public static boolean writeToFileOne(String fullPath, String filename)
	{
		Entry entry = null;
		for(int i = 0; i < entries.size(); i++)
		{
			try {
				entry = entries.get(i);			
				if(fullPath.equals(entry.folder + "/" + entry.fileName))
				{
					break;														
				}
				entry = null;
			} 
			catch (Exception e) { e.printStackTrace();}
			
		}
		
		if (entry != null) {
			try {
				// If getBytes returns null, the write throws and the method returns false.
				byte[] byDat = getBytes(entry.offset, entry.size);
				
				FileOutputStream fos = new FileOutputStream(new File(filename));
				fos.write(byDat, 0, entry.size);
				fos.close();
				return true;
			} catch (Exception e) {			
			}
		}
		
		return false;
	}

	/**
	 * Streams the entry in 4096-byte chunks instead of one allocation of its full size. Returns
	 * true once the file is written.
	 */
	public static boolean writeToFile(String fullPath, String filename)
	{
		Entry entry = null;
		int i;
		// i is declared outside the loop so that the check after it can tell whether the loop ran
		// to the end.
		for(i = 0; i < entries.size(); i++)
		{
			try {
				entry = entries.get(i);			
				if(fullPath.equals(entry.folder + "/" + entry.fileName))
				{
					break;														
				}
			}
			catch (Exception e) { e.printStackTrace();}

		}

		// no matching entry
		if (i >= entries.size()) {
			entry = null;
		}

		if (entry != null) {
			int bufSize = 4096;
			byte[] byDat = new byte[bufSize];
			try (FileOutputStream fos = new FileOutputStream(new File(filename));
				 InputStream is = resContext.getResources().openRawResource(resId))
			{
				is.skip(entry.offset);

				int cntRead = 0;
				while(cntRead < entry.size)
				{
					// With a size of 10000, the reads ask for 4096, 4096 and then 1808 bytes.
					int readSize = entry.size - cntRead;
					if (readSize > bufSize) {
						readSize = bufSize;
					}

					// read may return fewer bytes than asked, so cntRead advances by the count
					// that actually arrived.
					readSize = is.read(byDat, 0, readSize);

					fos.write(byDat, 0, readSize);
					cntRead += readSize;
				}
				return true;
			} catch (Exception e) {
			}
		}

		return false;
	}

	/**
	 * Both folder and file name must match exactly; null when no entry matches.
	 */
	public static byte[] getDataPath(String folder, String filename)
	{				
		Entry entry = null;
		for(int i = 0; i < entries.size(); i++)
		{				
			entry = entries.get(i);			
			if (entry.folder.equals(folder))
			{
				if(entry.fileName.equals(filename))
				{					
					break;														
				}
			}
			entry = null;
		}
		
		if(entry == null)
		{					
			return null;										
		}
		
		return getBytes(entry.offset, entry.size);
	}

	public static byte[] getDataPath(String fullPath)
	{		
		Entry entry = null;
		for(int i = 0; i < entries.size(); i++)
		{				
			entry = entries.get(i);
			if(fullPath.equals(entry.folder + "/" + entry.fileName))
			{					
				break;														
			}
			entry = null;
		}

		if (entry == null) {
			return null;
		}
	    
		return getBytes(entry.offset, entry.size);
	}
	
	
	/**
	 * Returns exactly size bytes starting at pos, or null on an IOException, including a stream
	 * that ends early.
	 */
	private static byte[] getBytes(int pos, int size)
	{
		 try (InputStream is = resContext.getResources().openRawResource(resId))
		    {       
		        is.skip(pos);		       
		        byte[] by = new byte[size];            
		        new DataInputStream(is).readFully(by);
		        return by;
		    }		    
		    catch (IOException e) 
		    {
				e.printStackTrace();
				return null;
			}
	}
	
	// little-endian 32-bit value
	public static int bytes2Int(byte[] b, int offset) {
	    int value= 0;
	         
	    
	    // Bytes 0x10, 0x27, 0x00, 0x00 give 0x2710, which is 10000. Masking with 0xFF stops a
	    // negative byte from sign-extending, and a top byte of 0x80 or more yields a negative int.
	    value += (b[offset]&0xFF);
	    value += (b[offset+1]&0xFF) << 8;
	    value += (b[offset+2]&0xFF) << 16;
	    value += (b[offset+3]&0xFF) << 24;	    	    
	    
	    return value;
	}    
}
