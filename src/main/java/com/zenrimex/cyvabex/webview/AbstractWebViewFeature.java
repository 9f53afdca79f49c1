/*
 * Declares an empty abstract base class, with no fields or methods.
 */
package com.zenrimex.cyvabex.webview;

public abstract class AbstractWebViewFeature {}
