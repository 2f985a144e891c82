/*
 * Holds one user's profile fields and writes or reads them as a fixed sequence of modified-UTF-8
 * strings followed by one int. readData must consume exactly what writeData produced, in the same
 * order, or later fields shift. token, note and thumbnail are not part of that sequence. compareTo
 * sorts by name, ignoring case.
 */
package com.sellelia.makeup.instaface.libapi;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;

public class SerializableData implements Serializable, Comparable<SerializableData>{

	public String name = "";
	public String userId = "";
	public String token = "";
	public String username = "";
	public String fullName = "";
	public String email = "";

	public String avatarUrl = "";
	public String profileUrl = "";
	public int score = 0;

	public String note = "";

	public Bitmap thumbnail = null;

	public SerializableData() {
	}

	/**
	 * writeUTF throws on a null field, so fields must keep a non-null value such as the
	 * empty-string defaults.
	 */
	public void writeData(DataOutputStream dos) throws Exception {
		dos.writeUTF(name);
		dos.writeUTF(userId);
		dos.writeUTF(username);
		dos.writeUTF(fullName);
		dos.writeUTF(email);

		dos.writeUTF(avatarUrl);
		dos.writeUTF(profileUrl);
		dos.writeInt(score);
	}

	public void readData(DataInputStream dis) throws Exception {
		name = dis.readUTF();
		userId = dis.readUTF();
		username = dis.readUTF();
		fullName = dis.readUTF();
		email = dis.readUTF();

		avatarUrl = dis.readUTF();
		profileUrl = dis.readUTF();

		score = dis.readInt();
	}

	@Override
	public String toString() {
		return name;
	}

	public int compareByName(SerializableData other) {
		return name.compareToIgnoreCase(other.name);
	}

	@Override
	public int compareTo(SerializableData other) {
		return this.compareByName(other);

	}
}
