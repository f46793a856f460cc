/*
 * Creates one shared Dbsource on the first call and opens its DBUtil; the request argument is
 * never read.
 */
package com.prineza.dyntable.ctrl;

import com.prineza.dyntable.pojo.Dbsource;

import javax.servlet.http.HttpServletRequest;

public class DynTableConstant {
	private static Dbsource source;
	
	public static Dbsource getCurr(HttpServletRequest req) {
		if(null == source) {
			source = new Dbsource();
			source.getDBUtil();
		}
		return source;
	}
	
}
