package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the sign-in cloud's stored object: its fields are kept in memory for the run, and
 * a save keeps the object and gives it an id. Callbacks are answered at once.
 */
public class AVObject {
	static final List<AVObject> saved = new ArrayList<AVObject>();
	final String className;
	final HashMap<String, Object> fields = new HashMap<String, Object>();
	String objectId;

	public AVObject(String className) {
		this.className = className;
	}

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	public boolean getBoolean(String key) {
		return Boolean.TRUE.equals(fields.get(key));
	}

	public String getObjectId() {
		return objectId;
	}

	/**
	 * Answers at once, unlike the library's background save.
	 */
	public void saveInBackground(SaveCallback callback) {
		save();
		callback.done(null);
	}

	void save() {
		if (objectId == null) {
			saved.add(this);
			objectId = className + saved.size();
		}
	}
}
