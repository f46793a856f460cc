/*
 * Builds one DBUtil from jdbc.properties on first use, shared by every instance.
 */
package com.prineza.dyntable.pojo;

import com.prineza.toolkit.jdbc.DBUtil;

public class Dbsource {
	private static DBUtil dbu;
	//数据库对象
	public DBUtil getDBUtil() {
		if(null == dbu) {
			dbu = new DBUtil("jdbc.properties");
		}
		return dbu;
	}
}
