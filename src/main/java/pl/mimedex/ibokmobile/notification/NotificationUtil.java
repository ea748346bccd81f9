/*
 * Posts one status-bar notification on channel CHANNEL_ID using the context given at construction.
 * A tap action with auto-cancel is attached only when the clickable flag is true and a
 * PendingIntent is supplied; otherwise the notification is built without any tap action.
 */
package pl.mimedex.ibokmobile.notification;

import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import pl.mimedex.ibokmobile.R;

/**
 * Klasa odopwiadająca za wystąpienie powiadomienia na górnym topolu telefonu.
 * Z poziomu kodu User może używać klasy zarówno z ustawionym intentem jak i bez
 */

public class NotificationUtil {

  public final static String CHANNEL_ID = "_CHANNEL_01";
  private Context context;

  public NotificationUtil(Context context) {
    this.context = context;
  }


  public void showNotification(String title, String text, boolean isNotificationClickable, PendingIntent pendingIntent) {
    NotificationCompat.Builder mNotificationBuilder = null;
    // A true flag with a null intent falls to the plain branch, so tapping the notification does
    // nothing.
    if (isNotificationClickable && pendingIntent != null) {
      mNotificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.and_logo_ibokmobile_black)
        .setContentTitle(title)
        .setContentText(text)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setContentIntent(pendingIntent)
        .setAutoCancel(true);

    } else {
      mNotificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
        .setSmallIcon(R.drawable.and_logo_ibokmobile_black)
        .setContentTitle(title)
        .setContentText(text)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT);
    }


    NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
    // A fixed id of 0 means each call replaces the notification previously shown by this class
    // instead of adding another one.
    int notificationId = 0;
    notificationManager.notify(notificationId, mNotificationBuilder.build());
  }
}
