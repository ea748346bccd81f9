/*
 * Static helpers shared by the screens: coloured snackbars, Base64 text conversion, date strings,
 * JPEG compression of an ImageView's bitmap, digit formatting, EXIF rotation and HTML text. The
 * helpers are independent of each other. showResultForSendByPost is the exception: it decodes a
 * Base64 status and message and then picks the colour passed to showMessageInSnackbar. Although
 * the class extends AppCompatActivity, all helpers are static and need no running instance.
 */
package pl.mimedex.ibokmobile.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.mimedex.ibokmobile.core.App;

public class AppHelper extends AppCompatActivity {
    /**
     * Assigned in onCreate; being static, it holds the most recently created instance.
     */
    private static AppHelper instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public static void showMessageInSnackbar(View view, String resultMessage, EnumSnackbarColour color) {
        App.hideKeyboard(view);
        // Fixed 5000 ms duration; the overload below takes the length from the caller.
        Snackbar snackbar = Snackbar.make(view, resultMessage, 5000);
        View snackBarView = snackbar.getView();

        // getColour yields a colour resource id, which is resolved against the view's resources.
        snackBarView.setBackgroundColor(view.getResources().getColor(color.getColour()));

        snackBarView.setContentDescription(resultMessage);
        snackbar.show();
    }

    public static void showMessageInSnackbar(View view, String resultMessage, int length, EnumSnackbarColour color) {
        App.hideKeyboard(view);
        Snackbar snackbar = Snackbar.make(view, resultMessage, length);
        View snackBarView = snackbar.getView();

        snackBarView.setBackgroundColor(view.getResources().getColor(color.getColour()));

        snackBarView.setContentDescription(resultMessage);
        snackbar.show();
    }

    public static String getConvertedDate(int year, int month, int day) {
        try {
            Time chosenDate = new Time();
            // Time.set takes day, month, year in that order with a zero-based month, so month 0
            // prints as 01 and month 11 as 12.
            chosenDate.set(day, month, year);
            long dateInMillis = chosenDate.toMillis(true);
            return String.valueOf(DateFormat.format("yyyy-MM-dd", dateInMillis));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null tells the caller the date could not be converted.
        return null;
    }

    public static void showResultForSendByPost(View view, String status, String msg) {
        byte[] dataStatus = Base64.decode(status, Base64.DEFAULT);
        byte[] dataMessage = Base64.decode(msg, Base64.DEFAULT);

        // Empty defaults mean the status check below compares an empty string, not null, when
        // decoding fails.
        String text = "";
        String response = "";
        try {
            text = new String(dataStatus, "UTF-8");
            response = new String(dataMessage, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            AppHelper.showMessageInSnackbar(view, "Nie można zweryfikować wyniku operacji", EnumSnackbarColour.Warn);
        }
        // Only a decoded status of exactly "SCC" counts as success; anything else, including a
        // failed decode, shows the message in the error colour.
        if (text.equals("SCC")) {
            AppHelper.showMessageInSnackbar(view, response, EnumSnackbarColour.Success);
        } else {
            AppHelper.showMessageInSnackbar(view, response, EnumSnackbarColour.Err);
        }
    }

    public static String EncodeTextToBase64(String text) {
        byte[] data;
        try {
            // getBytes uses the platform default charset, and Base64.DEFAULT wraps the output with
            // line breaks, so the result can contain newlines.
            data = text.getBytes();
            byte[] base64 = Base64.encode(data, Base64.DEFAULT);
            return new String(base64, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when UTF-8 is unsupported; callers then get an empty string.
        return "";
    }

    public static String decodeTextFromBase64(String text) {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        String textDecoded = "";
        try {
            textDecoded = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Empty string when the bytes cannot be read as UTF-8.
        return textDecoded;
    }

    public synchronized static byte[] getByteFromImageView(ImageView iv, int sizeResult) {
        // The ImageView must hold a BitmapDrawable, since this cast sits outside the try.
        Bitmap bitmap = ((BitmapDrawable)iv.getDrawable()).getBitmap();
        int quality = 90;
        ByteArrayOutputStream boas = null;

        try {
            // Lower JPEG quality step by step until the result fits in sizeResult
            do {
                boas = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, boas);
                // Each pass is 10 lower. With a 50000-byte limit and passes producing 70000, 58000
                // and 47000 bytes, the quality-70 output is returned. If quality 0 is still too
                // large, the next pass uses a negative quality, which compress rejects, and the
                // catch returns null.
                quality = quality - 10;
            } while (boas.size() > sizeResult);

            return boas.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getNumberPrecisionFormatted(String string, int precision, char precisionChar){
        StringBuilder result = new StringBuilder();
        // Incremented so the separator lands before the character at 1-based position precision+1,
        // after the first precision characters: "12345" with precision 2 and ',' gives "12,345".
        precision++;
        char[] grapheme = string.replace(".", "").toCharArray();
        for(int i=1; i<=grapheme.length; i++) {
            if (i == precision){
                result.append(precisionChar);
            }
            if(string.contains(".")){
                result.append(grapheme[i-2]);
            } else {
                result.append(grapheme[i-1]);
            }
        }

        return result.toString();
    }

    public static int getImageRotationAngleWithExifInterface(String filePath){
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exif == null) {
            return 0;
        }
        // A missing orientation tag falls back to normal, giving 0.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return 0;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Mirrored and transposed orientations also map to 0, so only pure rotations are
            // reported.
            default:
                return 0;
        }
    }

    public static String getDateTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MMMM dd, yyyy HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static void setTextModeForComponent(TextView textView, String textValue) {
        String textToDecode = "";
        // Null and empty both become an empty string, so fromHtml always gets a non-null value.
        if(textValue != null && !textValue.isEmpty()) {
           textToDecode = textValue;
        }

        // FROM_HTML_MODE_COMPACT exists from API 24; older devices use the one-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(textToDecode, Html.FROM_HTML_MODE_COMPACT));
        } else {
            textView.setText(Html.fromHtml(textToDecode));
        }
        // Uses the rendered text, without HTML tags, as the accessibility description.
        textView.setContentDescription(textView.getText());
    }
}
