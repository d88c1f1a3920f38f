/*
 * Replaces the hardware back key's history navigation with a call to the page's JavaScript
 * jumpTo('home'), and ignores repeat presses for 1.5 seconds after each jump.
 */
package com.dalvitra.aodhybrid.webview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

public class OwnDeviceWebView extends WebView {

    private Context mContext = null;

    public OwnDeviceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * True from a home jump until the delayed runnable clears it 1500 ms later; a press at 0 ms
     * jumps, while one at 800 ms is dropped.
     */
    private boolean goingHome = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Override back button to jump to the home page instead
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!goingHome) {
                // Ignore further back events for a short while
                goingHome = true;
                loadUrl("javascript:jumpTo('home');");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        goingHome = false;
                    }
                }, 1500);
            }
            // Back is consumed even when ignored, so it never reaches the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
