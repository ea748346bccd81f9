/*
 * Writes a downloaded response body to storage and answers simple existence and lookup queries for
 * a name under a directory. On Android Q and later with the external flag, save inserts a
 * Downloads entry through MediaStore and writes to that entry's stream. Otherwise it writes to a
 * File under the given path. Progress, success and failure reach the caller only through the
 * task's doProgress. Every method is static synchronized on the class, so saves and lookups run
 * one at a time.
 */
package pl.mimedex.ibokmobile.service_file_manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public class ServiceFileManager {

    private static final String TAG = "SAVE_FILE";

    public synchronized static <T> boolean fileIsExist(T path, String fileName) {
        try {
            // T can be any object whose toString gives a directory, such as a File or a String;
            // "dir" and "a.pdf" check "dir/a.pdf".
            File file = new File(path + "/" + fileName);
            return file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public synchronized static <T> File loadFile(T path, String fileName) {
        try {
            // Only builds the File object and does not check that it exists; pair it with
            // fileIsExist when that matters.
            return new File(path + "/" + fileName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Streams the body in 4 KiB chunks and reports progress to the task; any exception reports
     * (-1, -1L) instead of being thrown. The body and the file are closed either way.
     */
    synchronized static void save(ServiceFileAsyncTask task, ResponseBody body, String fileName, File path, String mimeType, boolean isExternalDirectory, Context context) {
        OutputStream output = null;
        try {
            InputStream is = body.byteStream();
            if (isExternalDirectory && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()}, null, null);
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                cv.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);
                // RELATIVE_PATH files the new row under Downloads, and the returned content URI
                // serves both the output stream and the name lookup.
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cv);
                output = resolver.openOutputStream(uri);
                // MediaStore may rename the file when one with the same name already exists
                String actualFileName = getActualFileNameFromUri(context, uri);
                if (actualFileName != null) {
                    task.setFileName(actualFileName);
                }
            } else {
                File file = new File(path, fileName);
                output = new FileOutputStream(file);
            }

            byte[] buffer = new byte[4 * 1024];
            long total = 0;
            // contentLength is -1 when the length is unknown; it is only passed along in each
            // progress pair and never used in a calculation.
            long fileSize = body.contentLength();
            int length;

            while ((length = is.read(buffer)) != -1) {
                output.write(buffer, 0, length);
                total += length;
                // Reports the running byte total cast to int, not a percentage; after three full
                // 4096-byte chunks the pair is (12288, fileSize).
                task.doProgress(new Pair<>((int) total, fileSize));
            }

            output.close();
            // The stream is closed before the success signal so the data is written out before
            // listeners are told the file is saved.
            task.doProgress(new Pair<>(100, 100L));
        } catch (Exception e) {
            e.printStackTrace();
            task.doProgress(new Pair<>(-1, -1L));
        } finally {
            body.close();
            try {
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads DISPLAY_NAME back from the inserted row and returns null when there is no cursor or no
     * row; try-with-resources closes the cursor.
     */
    synchronized static String getActualFileNameFromUri(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            }
        }
        return null;
    }
}
