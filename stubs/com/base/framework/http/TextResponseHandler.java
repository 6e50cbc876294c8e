/*
 * Replacement for the maker's text response handler (com.base.framework.http.TextResponseHandler),
 * written for this build: loopj's TextHttpResponseHandler (android-async-http 1.4.6) under the
 * maker's name; subclasses implement onSuccess/onFailure with the body as a String.
 */
package com.base.framework.http;

import com.loopj.android.http.TextHttpResponseHandler;

public abstract class TextResponseHandler extends TextHttpResponseHandler {
}
