/*
 * Base class for controllers that gives subclasses one call to stop browsers and proxies from
 * caching a response.
 */
package com.prineza.common;

import javax.servlet.http.HttpServletResponse;

public class BaseController {
	// 禁止浏览器缓存
	protected void noCache(HttpServletResponse response) {
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Cache-Control", "no-cache");
		response.setDateHeader("Expires", 0);
	}
}
