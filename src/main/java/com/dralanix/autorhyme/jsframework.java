package com.dralanix.autorhyme;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class jsframework{
        public WebView wbb;
        public jsframework(WebView context) {
            wbb = context ;
        }

        @JavascriptInterface
        public void set_agree() {
            wbb.post(new Runnable() {
                @Override
                public void run() {
                    storage.set_agree();
                    wbb.loadUrl("Javascript:agreed();");
                }
            });
        }



        @JavascriptInterface
        public void get_agree() {
            wbb.post(new Runnable() {
                @Override
                public void run() {
                    wbb.loadUrl("Javascript:validation('"+ storage.get_agree() +"');");
                }
            });
        }
        @JavascriptInterface
        public void restart(){
            wbb.post(new Runnable() {
                @Override
                public void run() {
                    wbb.loadUrl("https://web.app-host.example/src/www/main/core.html");

                }
            });

        }

    }
