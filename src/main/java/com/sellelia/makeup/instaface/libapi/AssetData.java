/*
 * Keeps, in static state, the tab lists for three asset kinds (stickers, backgrounds and frames)
 * and a list of recently used stickers. init reads each kind's config string from PrefrenshData,
 * or a built-in default when none is stored, and passes it to the matching set*Config method. That
 * method parses the string, keeps only the tabs whose asset folder has files, and stores the
 * string again. The getters then read these lists by type code 0, 1 or 2. addUsedSticker and
 * loadUsedStickers write and read the used list in files/sticker.bin under SysHelper.appDir.
 */
package com.sellelia.makeup.instaface.libapi;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AssetData {
	public static String TAG = "AssetData";
	private static String stickerConfigKey = "AssetMgr_Sticker_Config";
	
	private static String backgroundConfigKey = "AssetMgr_Backgrd_Config";
	private static String frameConfigKey = "AssetMgr_Frame_Config";
	
	/**
	 * Entries are split on "/", and the part before the first "/" groups them; addUsedSticker
	 * limits how many entries each group keeps.
	 */
	private static List<String> usedStickers = new ArrayList<String>();
	private static int stickerTabCount = 0;
	private static List<String> stickerTabSuffixes = new ArrayList<String>();
	private static List<String> stickerTabNames = new ArrayList<String>();
	private static int backgroundTabCount = 0;
	private static List<String> backgroundTabSuffixes = new ArrayList<String>();
	private static List<String> backgroundTabNames = new ArrayList<String>();
	private static int frameTabCount = 0;
	private static List<String> frameTabSuffixes = new ArrayList<String>();
	private static List<String> frameTabNames = new ArrayList<String>();
	
	public static AssetData instance;
	/**
	 * Every field is static, so the returned object carries no state of its own.
	 */
	public static AssetData getInstance(){
		if(instance==null)
			instance = new AssetData();
		return instance;
	}
	/**
	 * Must run before the getters are used; until then every count is 0 and every list is empty.
	 */
	public static void init(){
		try {
			String cfg = PrefrenshData.getStr(stickerConfigKey);
			if(cfg==null || cfg.isEmpty())
				cfg = "6-hot-decorate-vatin-cute-character-basic-Popular-Decorate-Lovely-Cute deco-Character-Classic";
			setStickerConfig(cfg);
		
			cfg = PrefrenshData.getStr(backgroundConfigKey);
			if(cfg==null || cfg.isEmpty())
				cfg = "3-new-vatin-basic-Popular-Lovely-Classic";
			setBackgrdConfig(cfg);
			
			cfg = PrefrenshData.getStr(frameConfigKey);
			if(cfg==null || cfg.isEmpty())
				cfg = "3-lov-new-basic-Lovely-Popular-Classic";
			setFrameConfig(cfg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Storing empty strings makes init fall back to the built-in defaults and rebuild every list.
	 */
	public static void reset(){
		PrefrenshData.setStr(stickerConfigKey, "");
		PrefrenshData.setStr(backgroundConfigKey, "");
		PrefrenshData.setStr(frameConfigKey, "");
		init();
	}
	
	// type: 0: sticker, 1: background, 2: frame
	public static int getTabCnt(int type){
		// Any type other than 0, 1 or 2 gives 0.
		if(type==0)
			return stickerTabCount;
		else if(type==1)
			return backgroundTabCount;
		else if(type==2)
			return frameTabCount;
		return 0;
	}
	/**
	 * Only a sticker lookup catches a bad index and returns "basic". Background and frame lookups
	 * let IndexOutOfBoundsException through.
	 */
	public static String getTabSuff(int type, int tabNumber){
		if(type==0){
			try {
				return stickerTabSuffixes.get(tabNumber);
			} catch (Exception e) {
				e.printStackTrace();
				return "basic";
			}
		}else if(type==1)
			return backgroundTabSuffixes.get(tabNumber);
		else if(type==2)
			return frameTabSuffixes.get(tabNumber);
		return "basic";
	}
	public static String getTabName(int type, int tabNumber){
		if(type==0){
			try {
				return stickerTabNames.get(tabNumber);
			} catch (Exception e) {
				e.printStackTrace();
				return "basic";
			}
		}else if(type==1)
			return backgroundTabNames.get(tabNumber);
		else if(type==2)
			return frameTabNames.get(tabNumber);
		return "basic";
	}
	/**
	 * Returns the live list, which set*Config clears and refills in place, so callers see later
	 * rebuilds. An unknown type gives null.
	 */
	public static List<String> getTabSuffs(int type){
		if(type==0){
			try {
				return stickerTabSuffixes;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(type==1)
			return backgroundTabSuffixes;
		else if(type==2)
			return frameTabSuffixes;
		return null;
	}
	public static List<String> getTabNames(int type){
		if(type==0){
			try {
				return stickerTabNames;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(type==1)
			return backgroundTabNames;
		else if(type==2)
			return frameTabNames;
		return null;
	}
	/**
	 * Checks prefixes in order and returns on the first match, so "vatin" is answered by the
	 * earlier check at 146. Unmatched input is returned unchanged, and a null input also comes
	 * back as null once the exception is caught.
	 */
	public static String getTabName(String s){
		try {
			if(s.startsWith("bas"))
				return "Classic";
			if(s.startsWith("mag"))
				return "Magazine";
			if(s.startsWith("new"))
				return "Natural";
			if(s.startsWith("halo"))
				return "Halloween";
			if(s.startsWith("grid"))
				return "Grids";
			if(s.startsWith("thesun"))
				return "Des. the Sun";
			if(s.startsWith("pip") || s.startsWith("pop"))
				return "Popular";
			if(s.startsWith("frm"))
				return "Frames";
			if(s.startsWith("baby"))
				return "Holiday";
			if(s.startsWith("vatin"))
				return "Lovely";
			if(s.startsWith("fun"))
				return "Funny";
			if(s.startsWith("tex"))
				return "Texture";
			if(s.startsWith("xmas"))
				return "Xmas";
			if(s.startsWith("cute"))
				return "Cutes";
			if(s.startsWith("lov"))
				return "Lovely";
			if(s.startsWith("holi"))
				return "Holiday";
			if(s.startsWith("roma"))
				return "Romantic";
			if(s.startsWith("vale") || s.startsWith("vatin"))
				return "Lovely";
			if(s.startsWith("bth"))
				return "Birthday";
			if(s.startsWith("nat"))
				return "Natural";
			if(s.startsWith("tile"))
				return "Tiles";
			if(s.startsWith("hirs"))
				return "HiRes";
			if(s.startsWith("wod"))
				return "Wonder";
			if(s.startsWith("patt"))
				return "Patterns";
			if(s.startsWith("wea"))
				return "Weathers";
			if(s.startsWith("othr"))
				return "Others";
			if(s.startsWith("mor"))
				return "More";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	/**
	 * Does nothing, keeping the current tabs and leaving the stored string unchanged, when fewer
	 * than 2*cnt+1 fields are given. Fields past that count are ignored.
	 */
	public static void setStickerConfig(String cfg){
		try {
			String[] args = cfg.split("-");
			if(args==null)return;
			int cnt = AppUtil.parseInt(args[0]);
			if(args.length<cnt*2+1)return;
			
			List<String> suffixes = new ArrayList<String>();
			int ind = 1;
			for(int i=0; i<cnt; i++, ind++)
				suffixes.add(args[ind]);
			List<String> names = new ArrayList<String>();
			for(int i=0; i<cnt; i++, ind++)
				names.add(args[ind]);
			
			// Clearing happens only after both parsing loops succeed, so a failure there leaves
			// the earlier tabs in place.
			stickerTabCount = 0;
			stickerTabSuffixes.clear();
			stickerTabNames.clear();
			for(int i=0; i<cnt; i++){
				String suff = suffixes.get(i);
				String name = names.get(i);
				String path = "decos_"+suff;
				// A tab is kept when folder "decos_"+suffix holds files, or when its suffix starts
				// with "hot" even if the folder is empty. Tab indexes therefore count only the
				// kept tabs.
				if(suff.startsWith("hot") || MyData.getFilesCnt(path)>0){
					stickerTabCount++;
					stickerTabSuffixes.add(suff);
					stickerTabNames.add(name);
				}
			}
			// Saves the full string, dropped tabs included, so a later init checks them again.
			PrefrenshData.setStr(stickerConfigKey, cfg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same parsing as setStickerConfig, but tabs are checked against "grounds_"+suffix and none is
	 * kept without files.
	 */
	public static void setBackgrdConfig(String cfg){
		try {
			String[] args = cfg.split("-");
			if(args==null)return;
			int cnt = AppUtil.parseInt(args[0]);
			if(args.length<cnt*2+1)return;
			
			List<String> suffixes = new ArrayList<String>();
			int ind = 1;
			for(int i=0; i<cnt; i++, ind++)
				suffixes.add(args[ind]);
			List<String> names = new ArrayList<String>();
			for(int i=0; i<cnt; i++, ind++)
				names.add(args[ind]);
			
			backgroundTabCount = 0;
			backgroundTabSuffixes.clear();
			backgroundTabNames.clear();
			for(int i=0; i<cnt; i++){
				String suff = suffixes.get(i);
				String name = names.get(i);
				String path = "grounds_"+suff;
				if(MyData.getFilesCnt(path)>0){
					backgroundTabCount++;
					backgroundTabSuffixes.add(suff);
					backgroundTabNames.add(name);
				}
			}
			PrefrenshData.setStr(backgroundConfigKey, cfg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same parsing, but tabs are checked against "frames_"+suffix and only tabs with files are
	 * kept.
	 */
	public static void setFrameConfig(String cfg){
		try {
			String[] args = cfg.split("-");
			if(args==null)return;
			int cnt = AppUtil.parseInt(args[0]);
			if(args.length<cnt*2+1)return;
			
			List<String> suffixes = new ArrayList<String>();
			int ind = 1;
			for(int i=0; i<cnt; i++, ind++)
				suffixes.add(args[ind]);
			List<String> names = new ArrayList<String>();
			for(int i=0; i<cnt; i++, ind++)
				names.add(args[ind]);
			
			frameTabCount = 0;
			frameTabSuffixes.clear();
			frameTabNames.clear();
			for(int i=0; i<cnt; i++){
				String suff = suffixes.get(i);
				String name = names.get(i);
				String path = "frames_"+suff;
				if(MyData.getFilesCnt(path)>0){
					frameTabCount++;
					frameTabSuffixes.add(suff);
					frameTabNames.add(name);
				}
			}
			PrefrenshData.setStr(frameConfigKey, cfg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns false without writing when s has no "/" or is already in the list. The group test
	 * uses startsWith on the part before "/", so group "a" also counts entries such as "ab/x".
	 */
	public static boolean addUsedSticker(String s){
		try {
			String[] args = s.split("/");
			if(args==null || args.length<2) return false;
			int cnt=0, ind=-1;
			for(int i=0; i<usedStickers.size(); i++){
				if(usedStickers.get(i).equals(s))return false;
				if(usedStickers.get(i).startsWith(args[0])){
					if(ind<0) ind = i;
					cnt++;
				}
			}
			// cnt counts the entries already in the group. At 11, the earliest one is removed
			// before the new one is added, so a group holds at most 11 entries.
			if(cnt>10)
				usedStickers.remove(ind);
			usedStickers.add(s);
			
			// Rewrites the whole file on each add: an int count, then each entry with writeUTF, in
			// list order.
			try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(SysHelper.appDir+"files/sticker.bin"))) {
				dos.writeInt(usedStickers.size());
				for(int i=0; i<usedStickers.size(); i++){
					dos.writeUTF(usedStickers.get(i));
				}
				dos.flush();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Clears the list first. If the file is missing, or reading fails, it returns whatever was
	 * read before the failure, possibly nothing. The returned list is the live shared list.
	 */
	public static List<String> loadUsedStickers(){
		try {
			usedStickers.clear();
			try (DataInputStream dis = new DataInputStream(new FileInputStream(SysHelper.appDir+"files/sticker.bin"))) {
				int cnt = dis.readInt();
				for(int i=0; i<cnt; i++)
					usedStickers.add(dis.readUTF());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usedStickers;
	}
}
