package evveto.runningapp.runningtracker.utils;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.Map.Entry;

public class MultiprocessPreferences extends ContentProvider {
	public static String authority = "evveto.runningapp.runningtracker.PREFFERENCE_AUTHORITY";
	private static UriMatcher uriMatcher;

	/** prefix of uri */
	private static final int PREFIX_PRIFERENCES = 0x10000;

	public static Uri contentUri;
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Any URI with exactly two path segments matches, so a key/type URI clears the whole
		// store; the segments themselves are ignored here.
		if (uriMatcher.match(uri) == PREFIX_PRIFERENCES) {
			// delete all
			PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext())
					.edit().clear().apply();
			// Returns 0 rather than a count of removed entries.
			return 0;
		}
		throw new IllegalArgumentException("Unsupported uri " + uri);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gets the same item MIME type; the key and type segments play no part.
		return "vnd.android.cursor.item/vnd." + authority + ".item";
	}

	@SuppressLint("NewApi")
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uriMatcher.match(uri) == PREFIX_PRIFERENCES) {
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext()).edit();
			// Each value's runtime type picks the editor call, and a null value removes the key,
			// so a caller deletes one preference by inserting it with a null value.
			Iterator<Entry<String, Object>> iterator = values.valueSet().iterator();
			while (iterator.hasNext()) {
				Entry<String, Object> entry = iterator.next();
				Object value = entry.getValue();
				String key = entry.getKey();
				if (value == null) {
					editor.remove(key);
				} else if (value instanceof String) {
					editor.putString(key, (String)value);
				} else if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean)value);
				} else if (value instanceof Long) {
					editor.putLong(key, (Long)value);
				} else if (value instanceof Integer) {
					editor.putInt(key, (Integer)value);
				} else if (value instanceof Float) {
					editor.putFloat(key, (Float)value);
				} else {
					// Nothing from this batch is stored, since the editor is only applied after
					// the loop finishes.
					throw new IllegalArgumentException("Unsupported type " + uri);
				}
			}
			// apply, available from API level 9, writes asynchronously; commit is the blocking
			// fallback on older levels.
			if (Build.VERSION.SDK_INT > 8) {
				editor.apply();
			} else {
				editor.commit();
			}
		} else {
			throw new IllegalArgumentException("Unsupported uri " + uri);
		}
		// No row URI is returned, even on success.
		return null;
	}

	@Override
	public boolean onCreate() {
		if (uriMatcher == null) {
			uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// The * wildcard matches one path segment, so only URIs with exactly two segments, key
			// then type, reach the handlers.
			uriMatcher.addURI(authority, "*/*", PREFIX_PRIFERENCES);
			contentUri = Uri.parse("content://" + authority);
		}
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uriMatcher.match(uri) == PREFIX_PRIFERENCES) {
			final String key = uri.getPathSegments().get(0);
			final String type = uri.getPathSegments().get(1);
			MatrixCursor cursor = new MatrixCursor(new String[]{key});
			try {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
				// A missing key leaves the cursor with no rows, which lets a caller tell an absent
				// preference from a stored default.
				if (preferences.contains(key)) {
					Object values = null;
					MatrixCursor.RowBuilder builder = cursor.newRow();
					if ("string".equals(type)) {
						values = preferences.getString(key, null);
					} else if ("boolean".equals(type)) {
						// Booleans travel as 1 or 0 because a cursor has no boolean column type.
						values = preferences.getBoolean(key, false)?1:0;
					} else if ("long".equals(type)) {
						values = preferences.getLong(key, 0);
					} else if ("integer".equals(type)) {
						values = preferences.getInt(key, 0);
					} else if ("float".equals(type)) {
						values = preferences.getFloat(key, 0);
					} else {
						throw new IllegalArgumentException("Unsupported type " + uri);
					}
					builder.add(values);
				}
			} catch (Exception e) {
                // Failures here, including the unsupported type exception or a ClassCastException
                // when the stored value has another type, are only logged; newRow has already
                // appended a row, so the caller gets one row holding null.
                e.printStackTrace();
            }

			return cursor;
		}
		throw new IllegalArgumentException("Unsupported uri " + uri);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Writes go through insert instead; this always throws.
		throw new UnsupportedOperationException();
	}

}
