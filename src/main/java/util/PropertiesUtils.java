/*
 * Answers each lookup by loading the named classpath properties file afresh; an IOException is
 * printed and the lookup still returns whatever was loaded.
 */
package util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtils {
	// 从 classpath 读取配置文件，键不存在时返回 null
	public static String getValue(String key, String fileName) {
		Properties p = new Properties();
		try (InputStream in = PropertiesUtils.class.getClassLoader().getResourceAsStream(fileName)) {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p.getProperty(key);
	}
}
