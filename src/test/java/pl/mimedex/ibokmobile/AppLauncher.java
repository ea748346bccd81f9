/*
 * Runs a whole app session from a JUnit test. It starts the local portal and payment gateway
 * servers, points the app at them through system properties, launches through Host, and then
 * advances the app in small steps until launch.seconds (default 15) have passed. On each pass it
 * builds a signature from the top activity, any showing dialog and the fragment list. Once that
 * signature holds still, it prints and saves the screen once, and only then may the next queued
 * input step run.
 */
package pl.mimedex.ibokmobile;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import stubs.gateway.GatewayServer;
import stubs.portal.PortalServer;

/**
 * Starts the app as a phone would: the launcher activity of the manifest under Robolectric, with the
 * host doing the rest, the portal stand-in (stubs/portal) on 127.0.0.1 (-Dportal.port, default 8089)
 * and the payment gateway stand-in (stubs/gateway, free port, set as p24lib.gateway). Each screen it reaches is saved to target/screens and printed with its texts.
 * Optional user input: -Dlaunch.input="click:idName,type:idName=text,..." (each done once its view shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Steps stay in order. The head is only peeked until act succeeds, so a step waits until
        // its view appears.
        Deque<String> input = new ArrayDeque<>();
        String given = System.getProperty("launch.input", "");
        // String.split on an empty string returns one empty element, which act could not parse, so
        // an empty property queues nothing.
        if (!given.isEmpty()) input.addAll(Arrays.asList(given.split(",")));
        long seconds = Long.getLong("launch.seconds", 15);
        PortalServer portal = PortalServer.start(Integer.getInteger("portal.port", 8089));
        System.setProperty("ibok.regulations_url", portal.url());
        System.out.println("Portal stand-in at " + portal.url());
        GatewayServer gateway = GatewayServer.start(0);
        System.setProperty("p24lib.gateway", gateway.url());
        System.out.println("Payment gateway stand-in at " + gateway.url());
        // Removes screenshots from an earlier run. listFiles returns null when the directory does
        // not exist, hence the empty-array fallback.
        for (File old : new File("target/screens").listFiles() == null ? new File[0] : new File("target/screens").listFiles()) old.delete();
        Host host = new Host();
        host.launch();
        String shown = "";
        boolean printed = false;
        int steady = 0;
        int screen = 0;
        // acted starts at 0 so the first input may fire as soon as a screen is printed. end is
        // fixed once, e.g. 15 s after this point.
        long acted = 0, changed = System.currentTimeMillis(), end = changed + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // Each pass advances the host by 100 and then sleeps 20 ms of real time, so threads
            // outside the looper, such as the servers, also get to run.
            host.step(100);
            Thread.sleep(20);
            Activity top = host.top();
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean inDialog = dialog != null && dialog.isShowing();
            // Texts and screenshots come from the dialog's window while one shows, otherwise from
            // the top activity.
            View root = inDialog ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
            // The fragment list is part of the signature, so a fragment swap inside one activity
            // also counts as a new screen.
            String now = top + (inDialog ? " (dialog)" : "") + (top instanceof FragmentActivity ? ((FragmentActivity) top).getSupportFragmentManager().getFragments() : "");
            if (!now.equals(shown)) {
                shown = now;
                changed = System.currentTimeMillis();
                steady = 0;
                printed = false;
            } else if (!printed && (System.currentTimeMillis() - changed > 600 || (steady += 100) >= 800 && Host.appClient().dispatcher().runningCallsCount() == 0)) {
                // Reached when the signature is unchanged and not yet printed. It prints after
                // more than 600 ms of wall time, or once steady reaches 800 (it grows by 100 only
                // on passes where the 600 ms test fails) while the app's HTTP client has no
                // running calls.
                printed = true;
                screen++;
                System.out.println("SCREEN " + screen + ": " + top.getClass().getSimpleName() + (inDialog ? " (dialog) " : " ") + Host.texts(root));
                save(root, screen + "-" + top.getClass().getSimpleName());
            } else if (printed && !input.isEmpty() && System.currentTimeMillis() - acted > 700 && act(top, input.peek())) {
                // Inputs run only after the current screen is printed and at least 700 ms after
                // the previous input. A step whose view is missing is retried on later passes.
                acted = System.currentTimeMillis();
                System.out.println("INPUT " + input.pop());
            }
        }
        portal.stop();
        gateway.stop();
    }

    /**
     * Parses "click:idName" or "type:idName=text" and resolves the id name in the app's package.
     * It returns false while the id is unknown or the view is not shown, and clicks for any action
     * word other than type.
     */
    private static boolean act(Activity activity, String step) {
        String[] parts = step.split(":", 2);
        String[] target = parts[1].split("=", 2);
        int id = activity.getResources().getIdentifier(target[0], "id", activity.getPackageName());
        View view = id == 0 ? null : activity.findViewById(id);
        if (view == null || !view.isShown()) return false;
        if (parts[0].equals("type")) ((TextView) view).setText(target[1]);
        else view.performClick();
        return true;
    }

    /**
     * Draws the root view into an ARGB_8888 bitmap of its own size and writes it as a lossless
     * PNG, for example 3-SignInActivity.png. A view that is not yet laid out (width 0) is skipped.
     */
    private static void save(View root, String name) throws Exception {
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
