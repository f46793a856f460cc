/*
 * Reads properties files from the classpath. The file constant.properties is loaded lazily on the
 * first getConstant call and then kept in a static field that every later lookup shares.
 */
package com.prineza.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Constant {
	private static Properties props;

	// 读取constant.properties中的常量
	public static String getConstant(String name) {
		if(null == props) {
			// The file is loaded only once, so later edits to it are not seen until the class is
			// reloaded.
			props = load("constant.properties");
		}
		return props.getProperty(name);
	}

	public static boolean getBooleanConstant(String name) {
		// Only the text "true", in any letter case, gives true. A missing key gives null, which
		// parses to false.
		return Boolean.parseBoolean(getConstant(name));
	}

	// 从classpath加载属性文件
	public static Properties load(String file) {
		Properties p = new Properties();
		try(InputStream in = Constant.class.getClassLoader().getResourceAsStream(file)) {
			// On a read failure the error is printed and the properties already loaded are
			// returned, so a caller cannot tell a failed read from an empty file.
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}
}
