package com.prineza.toolkit.jdbc;

import com.prineza.common.Constant;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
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

	// 查询，每行按cols取出字符串值；出错时返回空列表
	public List<Object[]> schData(String sql, String[] cols) {
		List<Object[]> list = new ArrayList<Object[]>();
		try(Connection conn = DriverManager.getConnection(props.getProperty("jdbc.url"),
				props.getProperty("jdbc.username"), props.getProperty("jdbc.password"));
				Statement st = conn.createStatement();
				ResultSet rs = st.executeQuery(sql)) {
			while(rs.next()) {
				Object[] row = new Object[cols.length];
				for(int i=0;i<cols.length;i++) {
					row[i] = rs.getString(cols[i]);
				}
				list.add(row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}
}
