/*
 * Robolectric tests that launch Camera through Start.launch and check several things: the URL
 * loaded into Camera.wv, the update dialog shown for answers from a local HTTP server, the bridge
 * registered as "birincil_interface", the web view and chrome clients, and the back key. serve
 * starts that server and routes plain-HTTP requests to it through the JVM proxy properties, and
 * stopServer undoes both after each test. The helpers idle the main looper before reading results,
 * so posted work has run first. The Request subclass records whether a permission request was
 * granted or denied.
 */
package com.dralanix.autorhyme;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;
import apphost.VersionServer;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    static final String CORE = "https://web.app-host.example/src/www/main/core.html";
    /**
     * This offline page comes from the app's assets; startsOfflineWithShippedNoNetworkPage opens
     * the same asset path to prove it is packaged.
     */
    static final String NO_NETWORK = "file:///android_asset/src/www/main/no_network.html";
    /**
     * Only serve sets this field, so it stays null in tests that never call it, and stopServer
     * checks for that.
     */
    HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        // Clearing the proxy properties keeps later tests from sending requests to a port whose
        // server has stopped.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Points the update check at the stand-in version server. */
    void serve(String version, String mandatory) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting.
        server = VersionServer.start(0, version, "Yeni sürüm hazır.", mandatory);
        // Only the route is changed: the app keeps its own URL, and its plain-HTTP requests now
        // reach this server, which answers the /autorhyme/version.php path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the connectivity manager reports no connection, which sends
        // Camera to the NO_NETWORK page in the tests below.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String loaded() {
        // Idling first runs loads that were posted to the main looper, so the URL read back is the
        // newest one.
        idle();
        return shadowOf(Camera.wv).getLastLoadedUrl();
    }

    /** Calls a bridge method as the page's JavaScript does: WebView exposes only annotated methods. */
    static void call(String method) throws Exception {
        Object bridge = shadowOf(Camera.wv).getJavascriptInterface("birincil_interface");
        // The assertion fails with the method name when the annotation is missing, because page
        // script could not reach such a method; getMethod finds only public no-argument methods.
        assertTrue(method, bridge.getClass().getMethod(method).isAnnotationPresent(JavascriptInterface.class));
        bridge.getClass().getMethod(method).invoke(bridge);
    }

    @Test
    public void startsOnlineWithCorePageAndBridge() throws Exception {
        Start.launch();
        assertEquals(CORE, loaded());
        assertTrue(Camera.wv.getSettings().getJavaScriptEnabled());
        assertTrue(shadowOf(Camera.wv).getJavascriptInterface("birincil_interface") instanceof jsframework);
    }

    @Test
    public void startsOfflineWithShippedNoNetworkPage() throws Exception {
        goOffline();
        Camera camera = Start.launch();
        assertEquals(NO_NETWORK, loaded());
        // open throws if the asset is missing, so reaching close proves the page is shipped.
        camera.getAssets().open("src/www/main/no_network.html").close();
    }

    @Test
    public void optionalUpdateOffersThreeButtonsAndCanBeSilenced() throws Exception {
        serve("1.3.0", "no");
        Start.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yeni Güncelleme Mevcut", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Yeni sürüm hazır.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Güncelle", dialog.getButton(BUTTON_POSITIVE).getText().toString());
        assertEquals("Başka Zaman", dialog.getButton(BUTTON_NEUTRAL).getText().toString());
        assertEquals("Tekrar hatırlatma", dialog.getButton(BUTTON_NEGATIVE).getText().toString());
        // The negative button stores the "tekrarsorma" flag, so the second launch must show no new
        // dialog and the shown-dialog count stays at one.
        dialog.getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(storage.preferences.getBoolean("tekrarsorma", false));
        Start.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void mandatoryUpdateOnlyOpensTheStore() throws Exception {
        serve("1.3.0", "yes");
        Camera camera = Start.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A mandatory update can't be dismissed: the dialog is not cancelable and its neutral and
        // negative buttons are hidden.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEUTRAL).getVisibility());
        assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // The positive button opens the store with an ACTION_VIEW intent for the app's market URI.
        Intent intent = shadowOf(camera).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.dralanix.autorhyme"), intent.getData());
    }

    @Test
    public void noDialogForOwnVersionUndottedVersionOrNoServer() throws Exception {
        // Three launches must each show no dialog: first the server reports the installed version,
        // then a version with no dot, and last the server is stopped while the proxy properties
        // still point at its port.
        serve(storage._version, "yes");
        Start.launch();
        server.stop(0);
        serve("13", "yes");
        Start.launch();
        server.stop(0);
        Start.launch();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bridgeKeepsTheLicenceAgreementAndRestarts() throws Exception {
        Start.launch();
        // Before set_agree the stored "licence" flag is false, so get_agree loads
        // validation('false'); after it, the same call loads validation('true').
        call("get_agree");
        assertEquals("Javascript:validation('false');", loaded());
        call("set_agree");
        assertEquals("Javascript:agreed();", loaded());
        assertTrue(storage.preferences.getBoolean("licence", false));
        call("get_agree");
        assertEquals("Javascript:validation('true');", loaded());
        // restart loads the core page again.
        call("restart");
        assertEquals(CORE, loaded());
    }

    @Test
    public void webViewClientRunsPlyAndLetsLinksLoadOnline() throws Exception {
        Start.launch();
        WebViewClient client = shadowOf(Camera.wv).getWebViewClient();
        // The client is called directly, as the web view would call it when a page finishes.
        client.onPageFinished(Camera.wv, CORE);
        assertEquals("Javascript:ply();", loaded());
        // Online, the client returns false and loads nothing itself, so the last URL is still the
        // ply call.
        assertFalse(client.shouldOverrideUrlLoading(Camera.wv, "http://example.org/"));
        assertEquals("Javascript:ply();", loaded());
        goOffline();
        // Offline, the client takes over the link and loads the no-network page instead.
        assertTrue(client.shouldOverrideUrlLoading(Camera.wv, "http://example.org/"));
        assertEquals(NO_NETWORK, loaded());
    }

    @Test
    public void chromeClientGrantsOnlyAppPagesAndLogsConsole() throws Exception {
        Start.launch();
        // file: pages and the app-host origin get the camera; the other origin is denied.
        assertTrue(request("file:///").granted);
        assertTrue(request("https://web.app-host.example/").granted);
        assertFalse(request("http://example.org/").granted);
        // Console messages are logged under tag CONTENT as "message @ line: source".
        shadowOf(Camera.wv).getWebChromeClient().onConsoleMessage(new ConsoleMessage("merhaba", "core.js", 7, ConsoleMessage.MessageLevel.LOG));
        assertEquals("merhaba @ 7: core.js", ShadowLog.getLogsForTag("CONTENT").get(0).msg);
    }

    /**
     * This fake request has a fixed origin and asks for video capture only; granted stays null
     * until grant or deny runs, and grant counts as true only when exactly one resource comes
     * back.
     */
    static class Request extends PermissionRequest {
        final Uri origin;
        Boolean granted;
        Request(String origin) { this.origin = Uri.parse(origin); }
        @Override public Uri getOrigin() { return origin; }
        @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
        @Override public void grant(String[] resources) { granted = resources.length == 1; }
        @Override public void deny() { granted = false; }
    }

    static Request request(String origin) {
        Request request = new Request(origin);
        shadowOf(Camera.wv).getWebChromeClient().onPermissionRequest(request);
        // Idling lets a grant or deny posted to the main looper run before granted is read.
        idle();
        return request;
    }

    @Test
    public void backKeyStaysWithToast() throws Exception {
        Camera camera = Start.launch();
        // A full press, down then up, is sent; afterwards the activity must not be finishing and
        // must show the toast.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(camera.isFinishing());
        assertEquals("Autorhyme'da yapay zekan grafının işleyiş modeli gereği geri gidilemez.", ShadowToast.getTextOfLatestToast());
    }
}
