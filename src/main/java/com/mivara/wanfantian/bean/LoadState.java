package com.mivara.wanfantian.bean;

/**
 * Outcome of a page request as the screens show it: parseResponse maps the server's reply to one
 * of these and handleResult switches the list, empty and no-network views on it.
 */
public enum LoadState {
    /** The reply carried items. */
    OK,
    /** The request failed (network error or non-2xx reply). */
    ERROR,
    /** The reply was empty or unreadable on a first page. */
    NO_DATA,
    /** A later page came back empty: the end of the list. */
    NO_MORE_DATA,
    /** A request is under way. */
    LOADING,
    /** The next load replaces the list rather than appending to it. */
    REFRESH,
    /** An action failed before any reply (e.g. no network). */
    FAILED
}
