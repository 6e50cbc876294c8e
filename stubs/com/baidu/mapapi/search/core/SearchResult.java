/*
 * Stand-in for the Baidu map SDK's SearchResult, written for this build (the SDK can't be had
 * here): a search answer and its error code.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
