/*
 * A single shared instance, created on the first getInstance call. It holds no state.
 */
package com.mivara.wanfantian.untils;

/**
 * 城市管理(单例)
 */
public class CityManager {

	private static CityManager instance = null;

	private CityManager() {
	}

	public static CityManager getInstance() {
		if (instance == null) {
			instance = new CityManager();
		}
		return instance;
	}
}
