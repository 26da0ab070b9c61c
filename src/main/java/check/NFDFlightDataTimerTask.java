/*
 * Flags stations whose per-station table has gone stale. It reads code/name pairs from
 * check_list_station and empties exception_endline. Then, for each station, it lists the distinct
 * tracks in endline_<code> and fetches each track's newest time. A track whose newest record is
 * more than 30 minutes older than the date given at construction gets a row (name, code, that
 * time) in exception_endline. One connection serves the whole run and is closed in finally.
 */
package check;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

import util.DBUtils;

public class NFDFlightDataTimerTask extends TimerTask{
	
	/**
	 * Reference time for every staleness check; it is fixed when the task is built, not re-read on
	 * each run.
	 */
	Date cul_date ;	
	public NFDFlightDataTimerTask(Date cul_date){
		this.cul_date = cul_date;
	}
	@Override
	public void run() {
		Connection conn = null;
		PreparedStatement ps	= null;
		ResultSet rs =  null;

		conn = DBUtils.getConnection();
		String sql = "select * from check_list_station";
		ArrayList<String> codes = new ArrayList<>();
		ArrayList<String> names = new ArrayList<>();
		int count = 0;
		
		try {
			ps = conn.prepareStatement(sql);
			rs = ps.executeQuery();
			
			while(rs.next()){
				// Column 1 is taken as the code and column 2 as the name; the two lists stay
				// index-aligned so names.get(i) matches codes.get(i) below.
				codes.add(rs.getString(1));
				names.add(rs.getString(2));
			}
			
			rs.close();ps.close();
			// 清空异常表
			String del_sql = "delete from exception_endline";
			ps = conn.prepareStatement(del_sql);
			count += ps.executeUpdate();
			ps.close();
			
			// 根据车站代码循环
			for(int i=0;i<codes.size();i++){
				String select_track = "select track from "+"endline_"+codes.get(i)+" group by track";
				String select_time = "select time from "+"endline_"+codes.get(i)+" where track=? Order By time desc limit 0,1";
				
				ps = conn.prepareStatement(select_track);
				try {
					rs = ps.executeQuery();
				} catch (SQLException e) {
					// 车站尚未上报过、还没有 endline_ 表时跳过该站，不影响其余车站
					e.printStackTrace();
					ps.close();
					continue;
				}
				ArrayList<String> tracks = new ArrayList<>();
				while(rs.next()){
					tracks.add(rs.getString(1));
				}
			
				ps.close();
				rs.close();
				
				//确认最新时间的trace时间
				for(int j=0;j<tracks.size();j++){
					ps = conn.prepareStatement(select_time);
					ps.setString(1, tracks.get(j));
					rs = ps.executeQuery();
					java.sql.Date date = null;
					// A track with no rows produces no exception entry.
					if(rs.next()){
						// 取完整时间，getDate 按 JDBC 约定会丢掉时分秒
						date = new java.sql.Date(rs.getTimestamp(1).getTime());
						// 最新记录与当前时间相差超过半小时则记为异常
						if(date.getTime()<cul_date.getTime()-1000*60*30){
							ps.close();
							String insert_sql = "insert into exception_endline values (?,?,?)";
							ps = conn.prepareStatement(insert_sql);
							ps.setString(1, names.get(i));
							ps.setString(2, codes.get(i));
							ps.setDate(3, date);
							count += ps.executeUpdate();
							ps.close();
						}
					}
					rs.close();ps.close();
				}
 			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			DBUtils.closeAll(conn, ps, rs);
		}

	}

}
