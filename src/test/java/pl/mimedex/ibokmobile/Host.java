package pl.mimedex.ibokmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.OkHttpClient;
import pl.mimedex.ibokmobile.api.RetrofitClient;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android host's part for runs and tests: starts the manifest's launcher activity, starts the
 * activities the app asks for, finishes the ones that finish, hands results back, and lets time pass.
 */
public class Host extends ExternalResource {

    /**
     * Controllers bottom first; the last one is the top activity.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Activities started for a result, each with the intent that started it. An entry is taken out
     * when that activity finishes.
     */
    private final java.util.Map<Activity, Intent> forResult = new java.util.HashMap<>();

    /**
     * The app's shared client, read from RetrofitClient's private static field, so its dispatcher
     * counts the app's own calls.
     */
    static OkHttpClient appClient() throws Exception {
        Field field = RetrofitClient.class.getDeclaredField("httpClient");
        field.setAccessible(true);
        return (OkHttpClient) field.get(null);
    }

    /** Lets the app's server calls in flight end and their replies be handled (the app does not order its replies). */
    public void settle() throws Exception {
        OkHttpClient client = appClient();
        // A second pass catches calls started while the replies of the first pass were handled.
        for (int i = 0; i < 2; i++) {
            until(() -> client.dispatcher().runningCallsCount() == 0, 10000);
            step(200);
        }
    }

    /** After each test the app's server calls end and are forgotten with the process, so none reaches the next test. */
    @Override
    protected void after() {
        try {
            OkHttpClient client = appClient();
            // Waits at most 5 s; calls still running after that are left and the test does not
            // fail.
            long end = System.currentTimeMillis() + 5000;
            while (client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end) Thread.sleep(10);
            // Pooled connections to this test's server are dropped, so the next test's server gets
            // new ones.
            client.connectionPool().evictAll();
            SignInContentTest.forgetProcess();
            // The snackbar queue is static too; a snackbar whose timeout went with the test would hold it.
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first launcher activity found. A manifest with none fails here with an index
        // error.
        main.setClassName(app, found.get(0).activityInfo.name);
        start(main);
        return top();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The old top is paused and stopped before the new one is built, as on a device.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    /** The top activity goes to the background and comes back, as behind a system dialog (a permission question). */
    public void pauseAndResume() {
        stack.get(stack.size() - 1).pause().resume();
    }

    /** The top activity is rebuilt from its saved state, as after a rotation. */
    public Activity recreate() {
        return stack.get(stack.size() - 1).recreate().get();
    }

    public Activity top() {
        // Null when nothing has been started yet.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** One step of the host: runs what is due on the main thread, then follows starts and finishes. */
    public void step(long millis) throws Exception {
        // Moves the main looper's clock by millis and runs the tasks that become due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        if (stack.isEmpty()) return;
        // Starts asked for during the idle go on the stack before finishes are checked.
        follow(top());
        // Walks from the top down, so removing index i leaves the lower indices valid.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (!controller.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            Activity finished = controller.get();
            // Only the top one was resumed; the ones below were stopped when something was started
            // over them.
            if (wasTop) controller.pause().stop();
            controller.destroy();
            stack.remove(i);
            Intent request = forResult.remove(finished);
            // The result reaches the activity just below before it resumes, as onActivityResult
            // comes before onResume.
            if (i > 0 && request != null) {
                shadowOf(stack.get(i - 1).get()).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
            }
            // The one below comes back only when the top one finished; a finish lower down does
            // not change the top.
            if (i > 0 && wasTop) {
                stack.get(i - 1).restart().resume();
                follow(stack.get(i - 1).get());
            }
        }
    }

    /** Starts the activities the requester asked for (its own app's) and keeps the others in external. */
    private void follow(Activity requester) throws Exception {
        ShadowActivity.IntentForResult next = shadowOf(requester).getNextStartedActivityForResult();
        for (; next != null; next = shadowOf(requester).getNextStartedActivityForResult()) {
            // Implicit intents and intents for other packages are recorded, not started.
            if (next.intent.getComponent() == null || !next.intent.getComponent().getPackageName().equals(requester.getPackageName())) {
                external.add(next.intent);
                continue;
            }
            Activity started = start(next.intent);
            // A plain startActivity has a negative request code, so only real for-result starts
            // get a result back.
            if (next.requestCode >= 0) forResult.put(started, next.intent);
        }
    }

    /** Intents for other apps (browser, camera...), which the host does not start. */
    public final List<Intent> external = new ArrayList<>();

    /** Lets the app run (main thread and its own network threads) until the condition holds. */
    public void until(BooleanSupplier condition, long timeoutMillis) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // The message lists the top screen's shown texts, to show where it got stuck.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out on " + describe(top()));
            step(50);
            // The real sleep gives the network threads time; step only moves the looper clock.
            Thread.sleep(10);
        }
    }

    public <T extends Activity> T untilTop(Class<T> type, long timeoutMillis) throws Exception {
        until(() -> type.isInstance(top()), timeoutMillis);
        return type.cast(top());
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Null and hidden views give nothing, and neither do the children of a hidden group.
        if (view == null || !view.isShown()) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    public static String describe(Activity activity) {
        return activity == null ? "no screen" : activity.getClass().getSimpleName() + " " + texts(activity.getWindow().getDecorView());
    }
}
