/*
 * Shows HTML content in a WebView as an inline CKEditor instance loaded from the app's assets. The
 * content is HTML-escaped into a textarea. The page joins a head, which loads the editor script
 * and stylesheet, to a tail, which styles images, starts the editor and, once it is ready, sends
 * clicks on the links then present to the voboAndroid Java bridge. Scroll bars are hidden and move
 * gestures are consumed, so the view does not scroll.
 */
package com.selvevo.mobile.utility;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvevo.mobile.MainActivity;
import com.selvevo.mobile.network.JSHandlerInterface;

public class WebViewInject {

    public static void injectWebView(WebView webview, String content) {
        WebSettings webSettings = webview.getSettings();
        // CKEditor and the link-click script both need JavaScript to run.
        webSettings.setJavaScriptEnabled(true);

        // HTML HEAD that load the CKEditor files from assets folder.
        String head = "<html><head>" +
                "<link href=\"file:///android_asset/contents.css\" rel=\"stylesheet\" type=\"text/css\" />" +
                "<script src=\"file:///android_asset/ckeditor.js\"></script>" +
                "</head><body>";

        // HTML TAIL that loads CKEditor inline on the element holding the content.
        String tail = "<style>img{" +
                "display: inline;" +
                "height: auto;" +
                "max-width: 100%;" +
                "}" +
                "html, body {" +
                "max-width: 100%;" +
                "overflow-x: hidden;" +
                "}" +
                "</style>" +
                "<textarea id=\"editor\">" + TextUtils.htmlEncode(String.valueOf(content)) + "</textarea>" +
                "<script type=\"text/javascript\">" +
                "CKEDITOR.disableAutoInline = true;" +
                "CKEDITOR.inline('editor');" +
                "CKEDITOR.on('instanceReady', function() {" +
                        "            var links = document.getElementsByTagName('a');" +
                        "            for (let i = 0; i < links.length; i++) {" +
                          "              links[i].addEventListener('click', function(event) {" +
                            "                voboAndroid.openUrl(this.getAttribute('href'));" +
                          "              });" +
                        "            }" +
                      "          });" +
                "</script>" +
                "</body></html>";

        // Hide the scroll bars
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);

        // Do nothing if the user tries to scroll
        webview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes only move events, so the WebView never scrolls, while
                // taps and other actions return false and still reach it.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });


        webview.loadDataWithBaseURL("file:///android_asset/",
                head + tail, "text/html;charset=utf-8", "UTF-8", null);
        // Bridge Java and JavaScript
        webview.addJavascriptInterface(new JSHandlerInterface(MainActivity.getInstance()), "voboAndroid");
    }

}
