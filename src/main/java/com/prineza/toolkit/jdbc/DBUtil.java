/*
 * Runs queries using JDBC settings from a classpath properties file. The constructor loads the
 * driver class once. Each schData call opens its own connection, binds the arguments, reads rows
 * as strings and closes the connection.
 */
package com.prineza.toolkit.jdbc;

import com.prineza.common.Constant;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DBUtil {
	private Properties props;

	// propsFile: classpath中的jdbc属性文件
	public DBUtil(String propsFile) {
		props = Constant.load(propsFile);
		try {
			Class.forName(props.getProperty("jdbc.driver"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	// 连接标识
	public String getIdentity() {
		return props.getProperty("jdbc.identity");
	}

	// 查询(args依次代入语句中的?)，每行按cols取出字符串值；出错时返回空列表
	public List<Object[]> schData(String sql, String[] cols, Object... args) {
		List<Object[]> list = new ArrayList<Object[]>();
		try(Connection conn = DriverManager.getConnection(props.getProperty("jdbc.url"),
				props.getProperty("jdbc.username"), props.getProperty("jdbc.password"));
				PreparedStatement st = conn.prepareStatement(sql)) {
			for(int i=0;i<args.length;i++) {
				// JDBC parameter indexes start at 1.
				st.setObject(i + 1, args[i]);
			}
			ResultSet rs = st.executeQuery();
			while(rs.next()) {
				Object[] row = new Object[cols.length];
				for(int i=0;i<cols.length;i++) {
					// Every column is read by its label as a string, whatever its SQL type, so
					// callers cast the Object entries to String.
					row[i] = rs.getString(cols[i]);
				}
				list.add(row);
			}
		} catch (SQLException e) {
			// The error is only printed. Rows read before the failure are still returned.
			e.printStackTrace();
		}
		return list;
	}

	// 语句中的表名、列名：只能由字母、数字、下划线和点组成
	public static String sqlName(String name) {
		// The (?U) flag also admits non-ASCII letters. Null and the empty string pass unchanged.
		// For example, "students" passes, but "students where age>21" throws because of its spaces
		// and '>'.
		if(name != null && !name.matches("(?U)[\\w.]*")) {
			throw new IllegalArgumentException(name);
		}
		return name;
	}
}
