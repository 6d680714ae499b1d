package com.draranex.pocketoffice.dial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the system contacts and call-log providers: rows are inserted through the ContentResolver
 * (Phone.CONTENT_URI, CallLog.Calls.CONTENT_URI) and read back with the projection asked for; every insert
 * notifies observers as the system providers do.
 */
public class PhoneProviders extends ContentProvider {
    private final List<ContentValues> rows = new ArrayList<>();

    /** Registers the two providers for the running test. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneProviders.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneProviders.class, CallLog.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<ContentValues> match = new ArrayList<>();
        String lookup = uri.getPathSegments().size() > 1 && "phone_lookup".equals(uri.getPathSegments().get(0))
                ? uri.getLastPathSegment() : null;
        boolean known = uri.getPath().startsWith("/data") || uri.getPath().startsWith("/calls") || lookup != null;
        for (ContentValues v : rows) {
            if (known && (lookup == null || lookup.equals(v.getAsString("data1")))) match.add(v);
        }
        if (sort != null && sort.startsWith("date DESC")) {
            match.sort((a, b) -> Long.compare(b.getAsLong("date"), a.getAsLong("date")));
        }
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            for (String c : projection) columns.add(c);
        } else {
            for (ContentValues v : match) columns.addAll(v.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues v : match) {
            List<Object> row = new ArrayList<>();
            for (String c : columns) row.add(lookup != null && c.equals("_id") ? v.get("contact_id") : v.get(c));
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues v = new ContentValues(values);
        v.put("_id", rows.size() + 1);
        rows.add(v);
        // The system providers notify their authority, which reaches observers of every table under it;
        // Robolectric delivers exact matches only, so the tables the app observes are notified.
        getContext().getContentResolver().notifyChange(CallLog.AUTHORITY.equals(uri.getAuthority())
                ? CallLog.Calls.CONTENT_URI : ContactsContract.RawContacts.CONTENT_URI, null);
        return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
