/*
 * Stores device reports in per-station MySQL tables and records faulty devices. insertLineV1
 * builds one parameterized INSERT for endline_<first 12 chars of code>, creating that table from
 * endline_test's columns if absent. analysis1 starts the column list from the header, analysis2
 * appends each data pair and the FLAG column, and detect judges each reading. All-normal reports
 * clear the track from breakdown_endline; abnormal ones from a listed station copy the newest row
 * into breakdown_endline and breakdown_endline_cp. The values field carries parameters between
 * these calls and is cleared at each insertLineV1.
 */
package dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.StringTokenizer;

import util.DBUtils;
import util.PropertiesUtils;

public class Dao implements IDao {
	/**
	 * Header prefix length set by analysis1 and used by analysis2 to cut each data line, so
	 * analysis1 must run first.
	 */
	int headLength;
	private final ArrayList<String> values = new ArrayList<>();
	/**
	 * Wraps a name in backticks, doubling any backtick inside, so it can be spliced into SQL as an
	 * identifier; a`b becomes `a``b`.
	 */
	private static String quoteIdentifier(String name) {
		return "`" + name.replace("`", "``") + "`";
	}
	@Override
	public boolean insertLineV1(ArrayList<String> texts,int mark){
		Connection conn = DBUtils.getConnection();
		String endline = "endline_";
		String sExist,sCreate;
		
		PreparedStatement ps=null;
		StringBuilder sKey = new StringBuilder();
		StringBuilder sValue = new StringBuilder();
		StringBuilder sql = new StringBuilder();
		ResultSet rs = null;
		try {
			// 解析文件组头
			values.clear();
			String code = analysis1(sKey, sValue, texts);
			//如果代码乱码则返回
			if(code.contains(" ")) return false;
			String line_table = endline+code.substring(0, 12);
			String quoted_table = quoteIdentifier(line_table);
			boolean special = false;
			System.out.println(code);
			special = code.contains("CDLJGNCZZZZ0");
			sExist = "SHOW TABLES LIKE ?";
			// WHERE 1=2 selects no rows, so the new table copies endline_test's columns with no
			// data.
			sCreate = "CREATE TABLE "+quoted_table+" SELECT * FROM "+"endline_test"+" WHERE 1=2";
			//判断表是否存在
			ps = conn.prepareStatement(sExist);
			// LIKE treats _ as a single-character wildcard, so the underscore in the name also
			// matches other characters.
			ps.setString(1, line_table);
			rs = ps.executeQuery();
			if(!rs.next()){
				ps.close();
				//不存在则根据标准表结构创建
				ps = conn.prepareStatement(sCreate);
				ps.execute();
			}
			//文件组遍历
			ps.close();
			int ok = analysis2(code, sKey, sValue, texts, special,mark);
			//执行插入sql
			ps = conn.prepareStatement(sql.append(sKey).append(",time) VALUES").append("(").append(sValue).append(")").toString());
			for (int k = 0; k < values.size(); k++) {
				ps.setString(k + 1, values.get(k));
			}
			// Index values.size()+1 is the trailing ? that analysis2 appends after the flag.
			ps.setTimestamp(values.size() + 1, new Timestamp(System.currentTimeMillis()));
			//增加计数
			int i = ps.executeUpdate(); 
			//判断是否全部正常
			if(ok == 1){//all right
				ps.close();rs.close();
				String delete = "delete from breakdown_endline where TRACK=?";
				ps = conn.prepareStatement(delete);
				// Here the full 16-character code is the key, matching what the update below
				// writes into breakdown rows.
				ps.setString(1, code);
				ps.execute();
				return true;
			}
			//查车站代码
			ps.close();
			rs.close();
			String sel_station = "select * from check_list_station where code=?";
			ps = conn.prepareStatement(sel_station);
			ps.setString(1, code.substring(0, 12));
			rs = ps.executeQuery();
			//不存在则直接返回
			if(!rs.next()) return true;
			
			//复制最新一条记录到故障表
			ps.close();rs.close();
			String copy_sql = "insert into breakdown_endline select  * from "+quoted_table+" order by time desc limit 1";
			ps = conn.prepareStatement(copy_sql);
			i+=ps.executeUpdate();
			//replace new code
			String copy2_sql = "update breakdown_endline set track=?  where track=? order by time desc limit 1";
			ps.close();
			ps = conn.prepareStatement(copy2_sql);
			ps.setString(1,code);
			// The copied row holds the 4-character track stored by analysis1; this replaces it
			// with the full code so the delete above can find it later.
			ps.setString(2, code.substring(12, 16));
			i+=ps.executeUpdate();
			ps.close();rs.close();
			String copy_sql2 = "insert into breakdown_endline_cp select  * from breakdown_endline order by time desc limit 1";
			ps = conn.prepareStatement(copy_sql2);
			i+=ps.executeUpdate();
			// The expected total is 4: one row from the main insert plus one from each of the
			// three breakdown statements.
			if(i==4)
				return true;
			conn.rollback();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			DBUtils.closeAll(conn, ps,rs);
		}
		return false;
	}
	private int analysis2(String code, StringBuilder sKey, StringBuilder sValue, 	ArrayList<String> texts, boolean special,int mark) throws Exception {
		StringTokenizer st = null;
		int flag = 1 ;
		// Starts at 1 because texts.get(0) is the header handled by analysis1.
		for (int i = 1; i < texts.size();i++) {
			//解析单帧
			String  s = texts.get(i).substring(headLength + 1);
			st = new StringTokenizer(s, ",");
			// Tokens alternate key, value; an odd trailing token is ignored by the integer
			// division.
			int len = st.countTokens() / 2;
			for (int j = 0; j < len; j++) {
				String key =  PropertiesUtils.getValue(st.nextToken(), 
						"endline.properties");
				String  value = st.nextToken();
				// Once a reading is judged abnormal, flag stays 0 and detect is not called again.
				// detect sees the untrimmed value, so a padded battery number makes parseInt throw
				// and insertLineV1 return false.
				if (flag == 1)
					flag = detect(code, key, value, special,mark);
				value = value.trim();
				System.out.println("mark:"+mark);
				// By precedence this is (mark!=2 and battery) or (mark!=2 and power); raw 255
				// becomes 255/255*3.3*4 = 13.2.
				if (mark != 2 && key.equals("battery") || mark != 2 && key.equals("power")) {
					float a = Float.parseFloat(value);
					a = (float) ((a / 255f) * 3.3 * 4);
					value = String.valueOf(a);
				}
				// With mark 2 the two keys get different factors plus 0.3 and swap column names;
				// raw 255 as battery becomes 3.3*6.1+0.3 = 20.43 stored under power.
				if (2 == mark && key.equals("battery")) {
					try {
						float a = Float.parseFloat(value);
						a = (float) ((a / 255f) * 3.3 * 6.1);
						a = (float) (a + 0.3);
						value = String.valueOf(a);
						key = "power";
					} catch (NumberFormatException e) {
						System.out.println(e);
					}
				}
				else if (2 == mark && key.equals("power")) {
					float a = Float.parseFloat(value);
					a = (float) ((a / 255f) * 3.3 * 5.7);
					a = (float) (a + 0.3);
					value = String.valueOf(a);
					key = "battery";
				}
				//进行字符串拼接
				sKey.append(",").append(key);
				sValue.append(",?");
				values.add(value);
			}
		}
		System.out.println(flag);
		sValue.append(","+flag).append(",?");
		sKey.append(",FLAG");
		if (flag == 0) {
			return 0;
		} else {
			return 1;
		}
	}
	/**
	 * Returns 0 for abnormal and 1 for normal. Unlisted keys are always normal. For radio_station,
	 * sensor1 and sensor2, and for sensor3/4 except one code, only the exact value "0" is
	 * abnormal. Battery is compared raw against a limit chosen by special and mark.
	 */
	private int detect(String code, String key, String value,
			boolean special,int mark) {
		switch (key) {
		case "radio_station":// 基站信号
		case "sensor1":
		case "sensor2":
			break;
		case "battery":
			if (special == false && Integer.parseInt(value) <= 225&&mark!=2)
				return 0;
			else if (special == false && Integer.parseInt(value) <= 30000.0/190&&mark==2)
				return 0;
			else if (special == true && Integer.parseInt(value) <= 153)
				return 0;
			return 1;
		case "sensor3":
		case "sensor4":
			//绵阳的第一个存在异常过滤下
			if(code.equals("CDLJGNCZZZZ0NQX0"))
				return 1;
			break;
		default:
			return 1;
		}
		if (value.equals("0"))
			return 0;
		return 1;
	}
	//插入普通线道
	private String analysis1(StringBuilder sKey, StringBuilder sValue,
			ArrayList<String> texts) throws SQLException {
		String text = texts.get(0);
		// The header's last 29 characters are a 16-character code plus a 13-character phone field.
		// For a 60-character header, headLength is 31.
		headLength = text.length()-29;
		String s = text.substring(headLength,text.length());
		String code = s.substring(0, 16);
		sKey.append("insert into ").append(quoteIdentifier("endline_" + code.substring(0, 12))).append(" (track,phone");
		sValue.append("?,?");
		// Track is the 4 characters after the 12-character station part; phone is the 13
		// characters after that.
		values.add(s.substring(12, 16));
		values.add(s.substring(16, 29));
		return code;
	}
	@Override
	public boolean insertLineYuquan(String text) {
		Connection conn = DBUtils.getConnection();
		String sql = "insert endline_HEBJHEBDYQZ0 values(?,?,?,?,?,?,?,?)";
		PreparedStatement ps = null;
		try {
			ps = conn.prepareStatement(sql);
			StringTokenizer st = new StringTokenizer(text, ",");
			int len = st.countTokens() / 2;
			for (int i = 0; i < len; i++) {
				st.nextToken();
				String value = st.nextToken();
				// The first pair is skipped, so pairs 1 to 7 fill parameters 1 to 7. Parameter 8 is
				// the timestamp.
				if (i != 0) {
					ps.setString(i, value);
				}
			}
			ps.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
			int i = ps.executeUpdate();
			if (i == 1)
				return true;
			else
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			DBUtils.closeAll(conn, ps, null);
		}
	}
	@Override
	public boolean insertLineV2(ArrayList<String> text) {
		// Only logs the list size and always reports success.
		System.out.println("数据长度是："+text.size());
		
		
		return true;
	}

}
