package com.obtetro.app.cache;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps Serializable objects in files of the app, one file per key.
 */
public class CacheManager {

	public static boolean saveObject(Context context, Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/** Replaces what is kept under the key. */
	public static boolean reSaveObject(Context context, Serializable ser, String file) {
		File data = context.getFileStreamPath(file);
		if (data.exists()) {
			data.delete();
		}
		return saveObject(context, ser, file);
	}

	/** The object kept under the key, or null when there is none or it can't be read. */
	public static Serializable readObject(Context context, String file) {
		if (!isExistDataCache(context, file)) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(file));
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static boolean isExistDataCache(Context context, String cachefile) {
		return context.getFileStreamPath(cachefile).exists();
	}
}
