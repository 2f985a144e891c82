package com.welbedex.beautyandbesticamera;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SerialazableData implements Serializable, Comparable<SerialazableData>{    
	public long					duration = 0;
    public String				name = "";
    public String				description = "";
    public String				filePath = "";
    public String				category = "";
    public int					width = 0;
    public int					height = 0;
    public int					type = 0;
    public Bitmap				thumbnail = null;
    public boolean 				selected = false;
    private long 				timestamp = 0;
    
    public SerialazableData(String path, long timestamp) {
    	super();
    	this.filePath = path;
    	this.timestamp = timestamp;
    }
    
    public String getFilePath() {
    	return filePath;
    }
    
    @Override
    public String toString() {
    	return name;
    }
    
    /**
     * A null item makes this compare greater. When neither has a timestamp, items order by name
     * ignoring case. Otherwise later timestamps come first, and an item without one comes last.
     */
    public int compareItems(SerialazableData item) {
    	if (item == null) return 1;
    	if (timestamp == 0 && item.timestamp == 0) return (name.compareToIgnoreCase(item.name));
    	return Long.compare(item.timestamp, timestamp);
    }
    
	@Override
	public int compareTo(SerialazableData item) {
		return compareItems(item);
	}
}
