/*
 * Launches Camera as Android would under Robolectric and waits for its background update check,
 * for use by CameraTest and by the start entry point. start then prints the last URL loaded into
 * Camera.wv and the dialog's title, message and visible buttons.
 */
package com.dralanix.autorhyme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, not a test: launches Camera as Android would and prints what the screen holds. mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Launches Camera and waits for its update check to answer. */
    static Camera launch() throws InterruptedException {
        // Threads alive before setup are recorded, so only threads started during launch are
        // joined. Unnamed threads get names starting with "Thread-", and each join waits at most
        // 10 seconds.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Camera camera = Robolectric.buildActivity(Camera.class).setup().get();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) thread.join(10000);
        }
        // This runs what those threads posted back to the main looper, such as showing the update
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    @Test
    public void start() throws InterruptedException {
        launch();
        System.out.println("WebView: " + shadowOf(Camera.wv).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null) return;
        System.out.println("Dialog: " + ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        System.out.println(((TextView) dialog.findViewById(android.R.id.message)).getText());
        // which goes -1, -2, -3, that is BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL, so
        // visible buttons print in that order.
        for (int which = -1; which >= -3; which--) {
            Button button = ((AlertDialog) dialog).getButton(which);
            if (button.getVisibility() == View.VISIBLE) System.out.println("[" + button.getText() + "]");
        }
    }
}
