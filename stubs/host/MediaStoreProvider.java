// Stand-in for the device's media store (Robolectric has none): a ContentProvider for authority "media".
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

/**
 * Lists the .png/.jpg/.jpeg files under external storage (a folder is a bucket) plus inserted rows. Takes a
 * selection "column = ?" with one argument and a sort order "column ASC|DESC"; an item uri gives its row.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID,
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATE_TAKEN);
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Long> inserted = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        TreeSet<String> paths = new TreeSet<>(inserted.keySet());
        collect(Environment.getExternalStorageDirectory(), paths);
        List<Object[]> rows = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.isFile()) continue;
            File folder = file.getParentFile();
            Long taken = inserted.get(path);
            rows.add(new Object[]{path, idOf(path), String.valueOf(folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()),
                    folder.getName(), taken != null ? taken : file.lastModified()});
        }
        if (uri.getPathSegments().size() > 3) {
            keep(rows, 1, String.valueOf(ContentUris.parseId(uri)));
        }
        // Only a selection of the form "column = ?" is understood, and it is matched as a string
        // against the first argument alone; the platform media store accepts any SQL where clause
        // with any number of arguments.
        if (selection != null) {
            keep(rows, column(selection.substring(0, selection.indexOf('='))), selectionArgs[0]);
        }
        if (sortOrder != null) {
            String[] parts = sortOrder.trim().split("\\s+");
            final int col = column(parts[0]);
            Comparator<Object[]> order = new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return a[col] instanceof Long ? ((Long) a[col]).compareTo((Long) b[col])
                            : a[col].toString().compareTo(b[col].toString());
                }
            };
            rows.sort(parts.length > 1 && parts[1].equalsIgnoreCase("DESC") ? order.reversed() : order);
        }
        String[] names = projection != null ? projection : COLUMNS.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (Object[] row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) values[i] = row[column(names[i])];
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = new File(values.getAsString(MediaStore.Images.Media.DATA)).getAbsolutePath();
        inserted.put(path, values.getAsLong(MediaStore.Images.Media.DATE_TAKEN));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf(path));
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    /**
     * Always returns 0 and changes nothing, unlike the platform media store, which updates the
     * matching rows and returns their count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Always returns 0 and removes nothing, unlike the platform media store, which deletes the
     * matching rows and returns their count.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private static int column(String name) {
        int index = COLUMNS.indexOf(name.trim());
        if (index < 0) throw new IllegalArgumentException("Unknown column " + name);
        return index;
    }

    private static void keep(List<Object[]> rows, int col, String value) {
        for (int i = rows.size() - 1; i >= 0; i--) {
            if (!String.valueOf(rows.get(i)[col]).equals(value)) rows.remove(i);
        }
    }

    private static void collect(File folder, TreeSet<String> paths) {
        File[] files = folder.listFiles();
        if (files == null) return;
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isDirectory()) collect(file, paths);
            else if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) paths.add(file.getAbsolutePath());
        }
    }
}
