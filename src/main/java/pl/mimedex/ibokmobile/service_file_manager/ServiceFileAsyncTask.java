/*
 * Saves a downloaded response body off the main thread and reports how it went. doInBackground
 * hands each body to ServiceFileManager.save, which streams it to storage and calls doProgress on
 * the same worker thread, not through publishProgress. doProgress turns the final success pair
 * into a result map posted through DataProvider, as a content event or a file event depending on
 * the notification flag. When a failure pair arrives and notification is set, it posts an invoice
 * error. The file name can be replaced during the save with the name MediaStore gave the file, so
 * the posted name matches what was written.
 */
package pl.mimedex.ibokmobile.service_file_manager;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.File;
import java.util.HashMap;

import okhttp3.ResponseBody;

import pl.mimedex.ibokmobile.api.ErrorsCode;
import pl.mimedex.ibokmobile.api.controller.DataProvider;
import pl.mimedex.ibokmobile.api.dto.ErrorsDto;
import pl.mimedex.ibokmobile.api.dto.content_dto.ContentServerDto;
import pl.mimedex.ibokmobile.api.dto.theme_dto.FileServerDto;
import pl.mimedex.ibokmobile.core.App;

public class ServiceFileAsyncTask extends AsyncTask<ResponseBody, Pair<Integer, Long>, String> {

    private String fileName;
    private File path;
    /**
     * Only the six-argument constructor sets this flag, mimeType, context and notification. With
     * the two-argument one they stay false or null, so save writes to a plain File under path and
     * no event reaches the notification branches.
     */
    private boolean isExternalDirectory  = false;
    private Context context;
    private boolean notification;
    private String mimeType;

    public ServiceFileAsyncTask(String fileName, File path) {
        this.fileName = fileName;
        this.path = path;
    }

    public ServiceFileAsyncTask(String fileName, File path, String mimeType, boolean isExternalDirectory, Context context, boolean notification) {
        this.fileName = fileName;
        this.path = path;
        this.mimeType = mimeType;
        this.isExternalDirectory = isExternalDirectory;
        this.context = context;
        this.notification = notification;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(ResponseBody... response) {
        for (ResponseBody body : response)
            ServiceFileManager.save(this, body, fileName, path, mimeType, isExternalDirectory, context);
        // The String result is always null and onPostExecute ignores it, so every outcome is
        // reported through doProgress.
        return null;
    }

    @Override
    protected void onPostExecute(String results) {

    }

    final void doProgress(Pair<Integer, Long>... progress) {
        // Only the final (100, 100L) pair triggers the posts, although a running byte total of
        // exactly 100 also matches here. A failed invoice download (-1) is posted as an error.
        if (progress[0].first == -1 && notification) {
            DataProvider.getInstance().post(new ErrorsDto(ErrorsCode.ErrGetPdfInvoice.getCode(), ErrorsCode.ErrGetPdfInvoice.getName()));
        }
        if (progress[0].first == 100) {
            HashMap values = new HashMap<>();
            values.put("saved_file", fileName);
            values.put("path_file", path.getPath());
            if (notification) {
                values.put("notification", "true");
            }

            App.setResult(values, true, "FILE DOWNLOAD SUCCESS");
            if (notification) {
                DataProvider.getInstance().post(new ContentServerDto(values));
            } else {
                DataProvider.getInstance().post(new FileServerDto(values));
            }
        }
    }

    @Override
    protected final void onProgressUpdate(Pair<Integer, Long>... progress) {
        super.onProgressUpdate(progress);
    }

    /**
     * save calls this with the MediaStore display name before the final doProgress, so the map
     * posted on success carries that name.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
