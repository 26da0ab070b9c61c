/*
 * Opens JDBC connections from the url, user and password keys of db.properties and closes
 * connection resources, printing SQL errors instead of throwing them.
 */
package util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DBUtils {
	private static final String FILE = "db.properties";
	// 按 db.properties 连接 MariaDB，失败时返回 null
	public static Connection getConnection() {
		Connection conn = null;
		try {
			conn = DriverManager.getConnection(PropertiesUtils.getValue("url", FILE),
					PropertiesUtils.getValue("user", FILE), PropertiesUtils.getValue("password", FILE));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
	}
	// 关闭不为 null 的连接、语句和结果集
	public static void closeAll(Connection conn, Statement st, ResultSet rs) {
		try {
			// Closes in order result set, statement, connection; an exception from one close skips
			// the closes after it.
			if (rs != null) rs.close();
			if (st != null) st.close();
			if (conn != null) conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
