// Stand-in for the Baidu map SDK's com.baidu.mapapi.search.core.SearchResult: base of the search
// answers, with their error state.
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
