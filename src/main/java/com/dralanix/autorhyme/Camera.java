/*
 * Hosts the app's single WebView screen. onCreate first places the shared preferences, their
 * editor and the device's ANDROID_ID in storage's static fields. It then starts a background
 * version check, configures the WebView and loads either the remote core page or the bundled
 * offline page. Client sends navigations to the offline page whenever connectivity is lost and
 * calls the page's ply() after each load. ChromeClient logs console output and grants web
 * permission requests by origin. The version check compares a fetched page title with
 * storage._version and shows any update dialog on the UI thread.
 */
package com.dralanix.autorhyme;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Camera extends AppCompatActivity {
    /**
     * Static, so every instance shares one WebView reference; the same view is handed to the
     * jsframework bridge.
     */
    public static WebView wv;
    /**
     * Starts as this and is set again in onCreate; the back-key Toast and Client's connectivity
     * check use it.
     */
    public Context cx = this;
    @SuppressLint("MissingPermission")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cx =this;
        setContentView(R.layout.activity_camera);


        wv = findViewById(R.id.webViewMain);

           // Must run before get_current_version and any bridge call, because the version dialog
           // and storage.get_agree/set_agree dereference storage.preferences and storage.editor.
           storage.preferences = getSharedPreferences("data",MODE_PRIVATE);

        storage.editor = storage.preferences.edit();

        TelephonyManager telephonyManager = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE));
        storage.device_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);


        // Returns at once; the fetch runs on its own thread, so the update dialog may appear after
        // the page has started loading.
        get_current_version();

        wv.setWebViewClient(new Client());
        wv.setWebChromeClient(new ChromeClient());
        // KITKAT and newer get a hardware layer, HONEYCOMB up to KITKAT a software layer, and
        // older versions keep the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)  {
            wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings ws=wv.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(false);
        ws.setAllowFileAccess(true);
        ws.setDomStorageEnabled(true);
        // Pages loaded from file URLs may then make requests to any origin, not just to other
        // files.
        ws.setAllowUniversalAccessFromFileURLs(true);
        wv.getSettings().setAllowFileAccess(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        // Prevent long clicks
        wv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling never runs.
                return true;
            }
        });
        wv.setLongClickable(false);

        // Create interface obj.
        final jsframework jv = new jsframework(wv);
        // Bind interface obj.
        wv.addJavascriptInterface(jv,"birincil_interface");

        //network prob.
        if (DetectConnection.checkInternetConnection(Camera.this)){
            // Connectivity is checked only once here; Client repeats the check on each later
            // navigation.
            wv.loadUrl("https://web.app-host.example/src/www/main/core.html");
        }else {
            wv.loadUrl("file:///android_asset/src/www/main/no_network.html");
        }



    }


    /**
     * Resolves the host name on the calling thread and returns false when the name cannot be
     * resolved.
     */
    public boolean isInternetAvailable() {
        try {
            InetAddress ipAddr = InetAddress.getByName("www.google.com");
           return !ipAddr.equals("");

        } catch (UnknownHostException e) {

            return false;
        }

    }

    /**
     * The worker thread takes the fetched page's title as the version and the first div's text as
     * the message. Each later div sets the mandatory flag to whether its text equals "yes", so the
     * last div decides; divs "msg","no","yes" give true. On IOException the values stay "", "" and
     * false, but the UI step still runs.
     */
    public void get_current_version(){

        // One-element arrays let the anonymous Runnable write results, since captured locals must
        // be final.
        final String[] version = {""};
        final String[] uyari = {""};
        final boolean[] zorunluluk = {false};
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    org.jsoup.nodes.Document doc = Jsoup.connect("http://app-host.example/autorhyme/version.php").get();
                    version[0] = doc.title();


                    Elements ele= doc.getElementsByTag("div");

                    int i=0;
                    for (Element el:ele) {
                        if(i==0) {
                            uyari[0] = el.text();
                        }else{
                            if(el.text().equals("yes"))
                                zorunluluk[0] =true;
                            else
                                zorunluluk[0] =false;
                        }
                        i++;
                    }
                } catch (IOException e) {
                }
                // Dialogs must be built on the UI thread, so the result is handed back there.
                Camera.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any difference from the built-in version triggers the dialog, not only a
                        // newer one; "1.1.0" against "1.2.0" also shows it.
                        if(!(version[0].equals(storage._version)))
                            version_dialog(version[0] , uyari[0] , zorunluluk[0]);
                    }
                });
            }
        });
        thread.start();

    }

    /**
     * Requires a dot in the version, so the empty string left by a failed fetch shows nothing. A
     * mandatory update offers only the store button. An optional one offers three buttons, and
     * only while the tekrarsorma preference is unset.
     */
    public void version_dialog(String version , String uyari , boolean zorunluluk){
        if(version.contains(".")){
            //if yes then show the following dialog
            Log.d("`ECHO",version);
            // Read up front but consulted only in the optional branch; mandatory updates ignore
            // it.
            boolean tekrarsorma = storage.preferences.getBoolean("tekrarsorma" , false);
            AlertDialog.Builder builder = new AlertDialog.Builder(Camera.this);
            builder.setTitle("Yeni Güncelleme Mevcut");
            builder.setMessage(uyari);

            if(zorunluluk){

                // Back presses and outside taps cannot close the dialog, leaving the store button
                // as the only way out.
                builder.setCancelable(false);

                builder.setPositiveButton("Güncelle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent viewl = new Intent(Intent.ACTION_VIEW);
                        viewl.setData(Uri.parse("market://details?id=com.dralanix.autorhyme"));
                        startActivity(viewl);
                    }
                });
                builder.show();

            }else{
                if(!tekrarsorma) {
                    builder.setNegativeButton("Tekrar hatırlatma", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Stored permanently, so later optional updates show no dialog at all.
                            storage.editor.putBoolean("tekrarsorma", true);
                            // commit writes synchronously on the UI thread before the click
                            // handler returns.
                            storage.editor.commit();
                        }
                    });
                    // Does nothing beyond closing the dialog; since the preference is left unset,
                    // the dialog returns on the next launch.
                    builder.setNeutralButton("Başka Zaman", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.setPositiveButton("Güncelle", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewl = new Intent(Intent.ACTION_VIEW);
                            viewl.setData(Uri.parse("market://details?id=com.dralanix.autorhyme"));
                            startActivity(viewl);
                        }
                    });
                    builder.show();
                }
            }//end of !zorunluluk


        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Every back press is consumed with a Toast, so neither WebView history nor the activity
        // is ever navigated back by this key.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Toast.makeText(cx,"Autorhyme'da yapay zekan grafının işleyiş modeli gereği geri gidilemez.",Toast.LENGTH_LONG).show();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    //WebViewClient for controlling the webview navigation.
    public class Client extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url){
            // When offline, the bundled page is loaded and true cancels the original URL; when
            // online, false lets the WebView load it normally.
            if (!DetectConnection.checkInternetConnection(cx)){
                wv.loadUrl("file:///android_asset/src/www/main/no_network.html");
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView wv, String url) {
            // Runs after every finished load, including the offline page, and calls the page's
            // global ply() function.
            wv.loadUrl("Javascript:ply();");
        }

    }


    //WebChromeClient for console logging and permission requests of the webview.
    public class ChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            // Logged as "message @ line: source".
            Log.d("CONTENT", String.format("%s @ %d: %s",
                    cmsg.message(), cmsg.lineNumber(), cmsg.sourceId()));
            // Returning true marks the message as handled.
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            Log.d("CAM", "onPermissionRequest");
            // The grant or deny is posted to the UI thread.
            Camera.this.runOnUiThread(new Runnable() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void run() {
                    Log.d("CAM", request.getOrigin().toString());
                    // Exact string comparison: only the file root and the remote host root are
                    // granted, with every requested resource. Any other origin, including a
                    // different scheme, port or path form, is denied.
                    if(request.getOrigin().toString().equals("file:///") || request.getOrigin().toString().equals("https://web.app-host.example/")) {
                        Log.d("CAM", "GRANTED");
                        request.grant(request.getResources());
                    } else {
                        Log.d("CAM", "DENIED");
                        request.deny();
                    }
                }
            });
        }
    }

}
