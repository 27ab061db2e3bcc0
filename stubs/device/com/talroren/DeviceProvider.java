/*
 * STAND-IN for the phone's own call log and contacts providers, which only a device has. One
 * SQLite database serves the authorities call_log (table calls) and com.android.contacts (table
 * phones) with the columns the app reads and writes. Every insert and delete notifies observers
 * as the phone does: CallLog.Calls.CONTENT_URI for calls, ContactsContract.Data.CONTENT_URI for
 * contacts. A query of .../contacts/<id>/photo gives the photo (data15) of that contact's rows.
 * It keeps each cursor it hands out, so a run can see whether the app closed them.
 */
package com.talroren;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceProvider extends ContentProvider {
	private SQLiteDatabase db;
	final List<Cursor> cursors = new CopyOnWriteArrayList<Cursor>();

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, type INTEGER, date INTEGER)");
		db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT,"
				+ " sort_key TEXT, photo_id INTEGER DEFAULT 0, data15 BLOB, contact_id INTEGER)");
		return true;
	}

	private static boolean isCallLog(Uri uri) {
		return CallLog.AUTHORITY.equals(uri.getAuthority());
	}

	private static String table(Uri uri) {
		return isCallLog(uri) ? "calls" : "phones";
	}

	private void changed(Uri uri) {
		getContext().getContentResolver().notifyChange(
				isCallLog(uri) ? CallLog.Calls.CONTENT_URI : ContactsContract.Data.CONTENT_URI, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPath().endsWith("/" + ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)) {
			selection = "contact_id = ? AND data15 IS NOT NULL";
			selectionArgs = new String[] { uri.getPathSegments().get(1) };
		}
		Cursor cursor = db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		cursors.add(cursor);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		changed(uri);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rows = db.delete(table(uri), selection, selectionArgs);
		changed(uri);
		return rows;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rows = db.update(table(uri), values, selection, selectionArgs);
		changed(uri);
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public void shutdown() {
		db.close();
	}
}
