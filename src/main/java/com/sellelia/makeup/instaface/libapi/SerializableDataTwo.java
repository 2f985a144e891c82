/*
 * Describes one listed item with display fields, a preview bitmap, a selection flag and a private
 * timestamp that only the constructor sets. compareTo delegates to compareByTime, so sorting a
 * list of these follows the timestamp rule.
 */
package com.sellelia.makeup.instaface.libapi;

import android.graphics.Bitmap;

import java.io.Serializable;

public class SerializableDataTwo implements Serializable, Comparable<SerializableDataTwo>{

	public long id = 0;
	public String title = "";
	public String subtitle = "";
	public String key = "";
	public String description = "";
	public int width = 0;
	public int height = 0;
	public int count = 0;

	public Bitmap preview = null;
	public boolean selected = false;

	private long timestamp = 0;

	public SerializableDataTwo(String key, long timestamp) {
		this.key = key;
		this.timestamp = timestamp;
	}

	public String getKey() {
		return key;
	}

	@Override
	public String toString() {
		return title;
	}

	// newest first by timestamp; by title when neither has a timestamp
	public int compareByTime(SerializableDataTwo other) {
		// A null argument compares as smaller, so this item sorts after it.
		if (other == null) {
			return 1;
		}

		// With timestamps 200 and 100, Long.compare(100, 200) is negative, so the item with 200
		// comes first.
		if (timestamp == 0 && other.timestamp == 0) {
			return title.compareToIgnoreCase(other.title);
		} else {
			// An item without a timestamp sorts after every item with one.
			return Long.compare(other.timestamp, timestamp);
		}
	}

	@Override
	public int compareTo(SerializableDataTwo other) {
		return this.compareByTime(other);

	}
}
