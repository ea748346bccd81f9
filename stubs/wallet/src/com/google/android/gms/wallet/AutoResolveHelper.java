// Stand-in for Google Pay (play-services-wallet is not served by the registry; billing): only what google_pay/ calls.
// The user does not pay unless a test hands PaymentsClient.setNextPaymentData(new PaymentData(token)).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.lang.reflect.Method;

/**
 * Hands a finished payment task straight to the activity's onActivityResult by reflection, with no
 * Google Pay screen shown; a null result arrives as RESULT_CANCELED with null data.
 */
public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<PaymentData>() {
            @Override
            public void onComplete(Task<PaymentData> done) {
                PaymentData paid = done.getResult();
                Intent data = paid == null ? null
                        : new Intent().putExtra(PaymentData.EXTRA_TOKEN, paid.getPaymentMethodToken().getToken());
                try {
                    Method onActivityResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onActivityResult.setAccessible(true);
                    onActivityResult.invoke(activity, requestCode, paid == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return new Status(data.getIntExtra("status", 0));
    }
}
