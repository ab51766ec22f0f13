/*
 * Bridge object that Camera registers on the page as birincil_interface. Page scripts call its
 * methods on a WebView background thread, so each one posts its work to the WebView's thread. Each
 * method then answers by loading a javascript: URL or a page.
 */
package com.dralanix.autorhyme;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class jsframework{
        public WebView wv;
        public jsframework(WebView wv) {
            this.wv = wv;
        }

        @JavascriptInterface
        public void set_agree() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Persists the licence flag before agreed() is called, so a later get_agree
                    // already sees true.
                    storage.set_agree();
                    wv.loadUrl("Javascript:agreed();");
                }
            });
        }



        @JavascriptInterface
        public void get_agree() {
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // The boolean is inlined as the string 'true' or 'false' inside the
                    // validation(...) call.
                    wv.loadUrl("Javascript:validation('"+ storage.get_agree() +"');");
                }
            });
        }
        @JavascriptInterface
        public void restart(){
            wv.post(new Runnable() {
                @Override
                public void run() {
                    // Reloads the remote core page directly.
                    wv.loadUrl("https://web.app-host.example/src/www/main/core.html");

                }
            });

        }

    }
