/*
 * Stand-in for the Baidu map SDK's TextOptions, written for this build (the SDK can't be had
 * here): a text label at a position.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class TextOptions extends OverlayOptions {

	String text;

	LatLng position;

	int bgColor;

	int fontSize = 12;

	int fontColor = 0xFF000000;

	int alignX;

	int alignY;

	public TextOptions bgColor(int bgColor) {
		this.bgColor = bgColor;
		return this;
	}

	public TextOptions fontSize(int fontSize) {
		this.fontSize = fontSize;
		return this;
	}

	public TextOptions fontColor(int fontColor) {
		this.fontColor = fontColor;
		return this;
	}

	public TextOptions text(String text) {
		this.text = text;
		return this;
	}

	public TextOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public TextOptions align(int alignX, int alignY) {
		this.alignX = alignX;
		this.alignY = alignY;
		return this;
	}
}
