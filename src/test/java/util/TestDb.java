package util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** Test helper: runs SQL on the database of db.properties. */
public class TestDb {
	public static void sql(String sql, Object... params) throws Exception {
		rows(sql, params);
	}

	/** Each row of a query's result as its columns joined by spaces; empty for an update. */
	public static List<String> rows(String sql, Object... params) throws Exception {
		List<String> rows = new ArrayList<>();
		// getConnection returns null on failure, so prepareStatement then throws and the test
		// fails.
		try (Connection conn = DBUtils.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			// execute is false for updates and DDL, which return an empty list.
			if (!ps.execute())
				return rows;
			ResultSet rs = ps.getResultSet();
			while (rs.next()) {
				StringBuilder row = new StringBuilder();
				for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
					row.append(c > 1 ? " " : "").append(rs.getString(c));
				rows.add(row.toString());
			}
		}
		return rows;
	}
}
