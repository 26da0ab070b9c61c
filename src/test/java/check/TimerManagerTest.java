/*
 * Checks that one run of the timer's task lists only stations with a stale track in
 * exception_endline, skips a listed station that has no table, and removes earlier entries.
 */
package check;

import static org.junit.Assert.assertEquals;
import static util.TestDb.rows;
import static util.TestDb.sql;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TimerManagerTest {
	@Test
	public void staleTrackIsListedAndOldListCleared() throws Exception {
		long now = System.currentTimeMillis();
		sql("delete from check_list_station");
		// 先列出的车站还没有表，不能挡住后面的车站
		sql("drop table if exists endline_TSTNOTABLE00");
		sql("insert into check_list_station values ('TSTNOTABLE00','未上报站')");
		sql("insert into check_list_station values ('TSTCHECK0001','检查站')");
		sql("drop table if exists endline_TSTCHECK0001");
		sql("create table endline_TSTCHECK0001 select * from endline_test where 1=2");
		String row = "insert into endline_TSTCHECK0001 (track,time) values (?,?)";
		// T001 last reported two hours ago; T002 has a three-hour-old row but also one from five
		// minutes ago.
		sql(row, "T001", new Timestamp(now - 2 * 3600 * 1000));
		sql(row, "T002", new Timestamp(now - 3 * 3600 * 1000));
		sql(row, "T002", new Timestamp(now - 5 * 60 * 1000));
		sql("insert into exception_endline values ('旧站','OLD000000000',curdate())");

		new TimerManager();
		List<String> expected = Arrays.asList("检查站 TSTCHECK0001");
		String listed = "select name,code from exception_endline";
		for (int i = 0; i < 50 && !expected.equals(rows(listed)); i++)
			Thread.sleep(200);
		// Polling gives up after 50 × 200 ms, about ten seconds; the extra half second lets a late
		// write show before the final check.
		Thread.sleep(500);
		assertEquals(expected, rows(listed));
	}
}
