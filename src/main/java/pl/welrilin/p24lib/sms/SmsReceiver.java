/*
 * Receives SMS broadcasts, rebuilds each sender's full text from the PDUs in the intent, strips
 * line breaks, and offers each text to an AutoFillListener until one accepts it. createForSms
 * pairs the receiver with the SMS_RECEIVED filter, which the registering code reads back through
 * getFilter. Without a listener the broadcast is ignored.
 */
package pl.welrilin.p24lib.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.HashMap;

import pl.welrilin.p24lib.support.Logger;

public class SmsReceiver extends BroadcastReceiver {

    private final static String LOG_TAG = "c";
    private IntentFilter filter;
    private AutoFillListener listener;

    public SmsReceiver(IntentFilter filter){
        this.filter = filter;
    }

    public static SmsReceiver createForSms(){
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        return new SmsReceiver(filter);
    }

    private boolean dispatchMessage(AutoFillListener listener, String message, String sender){
        // CRLF is removed before LF so each pair vanishes whole. For example "Code:\r\n1234"
        // becomes "Code:1234", and a lone carriage return stays.
        message = message.replace("\r\n", "");
        message = message.replace("\n", "");
        return listener.onSmsText(message);
    }

    public void setListener(AutoFillListener listener) {
        this.listener = listener;
    }

    public IntentFilter getFilter() {
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug(LOG_TAG, "onRecieve()");
        try {
            if (null == listener) return;

            // pobieramy pdus (pdu - protocol description unit)
            Bundle bundle = intent.getExtras();
            // Missing extras or pdus make this throw, and the catch below only logs it.
            Object[] pdus = (Object[]) bundle.get("pdus");

            HashMap<String, StringBuilder> smsList = new HashMap<String, StringBuilder>();
            SmsMessage sms;
            StringBuilder body;
            String phoneNumber;
            for (int i = 0; i < pdus.length; i++) {
                // otrzymujemy pojedynczego sms'a
                sms = SmsMessage.createFromPdu((byte[]) pdus[i]);
                // pobieramy numer nadawcy
                phoneNumber = sms.getOriginatingAddress().trim();
                // części wiadomości od tego samego nadawcy są sklejane
                body = new StringBuilder(sms.getMessageBody());
                // Segments from the same trimmed number are joined in PDU order, so a message
                // split into "Your code" and " is 1234" becomes one body.
                if (!smsList.containsKey(phoneNumber)) {
                    smsList.put(phoneNumber, body);
                } else {
                    smsList.get(phoneNumber).append(body);
                }
            }
            String bodyText;
            // HashMap order is unspecified, so with several senders the order texts are offered in
            // is not predictable; the loop stops at the first one the listener accepts.
            for (String key : smsList.keySet()) {
                bodyText = smsList.get(key).toString().trim();
                if (dispatchMessage(listener, bodyText, key)) break;
            }
        } catch (Exception e) {
            Logger.logDebugWithThrowable(LOG_TAG, "problem z odebranie sms'a", e);
        }
    }

}
