/*
 * A BridgeWebView whose every constructor turns off WebView remote debugging and removes three
 * named JavaScript interfaces. Any Throwable from setOverScrollMode is logged and swallowed.
 */
package com.zenrimex.cyvabex.fix;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import app.util2.LogUtil;

public class FixBridgeWebView extends BridgeWebView {
    public FixBridgeWebView(Context context) {
        super(context);
        disableDebugAndJsInterfaces();
    }

    public FixBridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        disableDebugAndJsInterfaces();
    }

    public FixBridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        disableDebugAndJsInterfaces();
    }

    private void disableDebugAndJsInterfaces() {
        // This setting is static, so it applies to every WebView in the process, not just this
        // one.
        WebView.setWebContentsDebuggingEnabled(false);
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void setOverScrollMode(int overScrollMode) {
        // The base View constructor calls setOverScrollMode before this class's constructors run,
        // so the call may reach a partly built WebView. Failures are logged and that mode change
        // is dropped.
        try {
            super.setOverScrollMode(overScrollMode);
        } catch (Throwable e) {
            LogUtil.errorWithThrowable("FixBridgeWebView", "setOverScrollMode(" + overScrollMode + ") fail", e);
        }
    }
}
