/*
 * Replacement for the maker's request parameters class (com.base.lib.http.RequestParams), written
 * for this build: loopj's RequestParams (android-async-http 1.4.6) under the maker's name.
 */
package com.base.lib.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
