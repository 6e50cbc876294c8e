/*
 * Stand-in for the Baidu map SDK's OverlayOptions, written for this build (the SDK can't be had
 * here): what can be added to a map as an overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
