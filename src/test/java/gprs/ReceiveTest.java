/*
 * Integration tests for the gprs_2 server on port 1998 and the Biz and Dao storage path, checked
 * by reading tables through TestDb. Each test first drops or empties the tables it reads, so
 * earlier runs leave no rows behind.
 */
package gprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static util.TestDb.rows;
import static util.TestDb.sql;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import biz.Biz;
import dao.Dao;

public class ReceiveTest {
	static final String PHONE = "8613800138000";

	@BeforeClass
	public static void startServer() throws Exception {
		// The daemon thread ends with the JVM; the loop waits up to about ten seconds for the port
		// to accept.
		Thread server = new Thread(() -> gprs_2.main(new String[0]));
		server.setDaemon(true);
		server.start();
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", 1998)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
	}

	/** A 3-frame group for station+track, as receiveThread hands it on (the last frame's "#" removed). */
	static ArrayList<String> group(String code, String sensor2, String bat, String pwr) {
		// The first frame holds a 12-character station code, the track and the phone; the others
		// hold radio station 20, sensors S1–S4 and raw BAT and PWR.
		return new ArrayList<>(Arrays.asList("ID01LEN03" + code + PHONE, "ID02LEN03,RS,20,S1,1,S2," + sensor2 + ",S3,1",
				"ID03LEN03,S4,1,BAT," + bat + ",PWR," + pwr));
	}

	@Test
	public void groupSentOverTcpIsStoredAndAcknowledged() throws Exception {
		sql("drop table if exists endline_TSTRECEIVE01");
		try (Socket s = new Socket("127.0.0.1", 1998)) {
			OutputStream os = s.getOutputStream();
			ArrayList<String> frames = group("TSTRECEIVE01T001", "1", "255", "255");
			// The trailing # ends the group; frames go as separate writes 300 ms apart.
			frames.set(2, frames.get(2) + "#");
			for (String frame : frames) {
				os.write(frame.getBytes());
				os.flush();
				Thread.sleep(300);
			}
			s.setSoTimeout(10000);
			assertEquals("JINTOUXIANOK", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
		}
		// With all sensors 1 and raw BAT and PWR 255, the mark set in db.properties stores 13.2
		// for both and FLAG 1.
		assertEquals(Arrays.asList("T001 " + PHONE + " 20 1 1 1 1 13.2 13.2 1"), rows(
				"select track,phone,radio_station,sensor1,sensor2,sensor3,sensor4,battery,power,FLAG from endline_TSTRECEIVE01"));
	}

	@Test
	public void abnormalGroupOfListedStationIsCopiedToBreakdownUntilNormal() throws Exception {
		sql("drop table if exists endline_TSTBREAKDOWN");
		sql("drop table if exists endline_TSTUNLISTED1");
		sql("delete from check_list_station where code='TSTBREAKDOWN'");
		sql("insert into check_list_station values ('TSTBREAKDOWN','故障站')");
		sql("delete from breakdown_endline");
		sql("delete from breakdown_endline_cp");
		String breakdown = "select track,FLAG from breakdown_endline";
		String breakdownCp = "select track,FLAG from breakdown_endline_cp";

		// S2 at 0 gives FLAG 0, and for a station in check_list_station a copy keyed by station
		// and track goes to both breakdown tables.
		assertTrue(new Biz().insert(group("TSTBREAKDOWNT001", "0", "255", "255")));
		assertEquals(Arrays.asList("TSTBREAKDOWNT001 0"), rows(breakdown));
		assertEquals(Arrays.asList("TSTBREAKDOWNT001 0"), rows(breakdownCp));

		// A normal group with BAT 226 clears breakdown_endline but leaves breakdown_endline_cp.
		assertTrue(new Biz().insert(group("TSTBREAKDOWNT001", "1", "226", "255")));
		assertEquals(Arrays.asList("T001 0", "T001 1"), rows("select track,FLAG from endline_TSTBREAKDOWN order by FLAG"));
		assertTrue(rows(breakdown).isEmpty());
		assertEquals(Arrays.asList("TSTBREAKDOWNT001 0"), rows(breakdownCp));

		// BAT 225 alone gives FLAG 0, yet an unlisted station writes no breakdown row.
		assertTrue(new Biz().insert(group("TSTUNLISTED1T001", "1", "225", "255")));
		assertEquals(Arrays.asList("T001 0"), rows("select track,FLAG from endline_TSTUNLISTED1"));
		assertTrue(rows(breakdown).isEmpty());
	}

	@Test
	public void markTwoSwapsAndScalesBatteryAndPower() throws Exception {
		sql("drop table if exists endline_TSTMARKTWO01");
		// Mark 2 swaps the values: raw PWR becomes battery (0 gives 0.3), raw BAT becomes power
		// (255 gives 20.43); BAT 157 gives FLAG 0, 158 gives FLAG 1.
		assertTrue(new Dao().insertLineV1(group("TSTMARKTWO01T001", "1", "255", "0"), 2));
		assertTrue(new Dao().insertLineV1(group("TSTMARKTWO01T002", "1", "157", "255"), 2));
		assertTrue(new Dao().insertLineV1(group("TSTMARKTWO01T003", "1", "158", "255"), 2));
		assertEquals(Arrays.asList("T001 0.3 20.429998 1", "T002 19.109999 12.693766 0", "T003 19.109999 12.772707 1"),
				rows("select track,battery,power,FLAG from endline_TSTMARKTWO01 order by track"));
	}

	@Test
	public void yuquanFrameIsStoredInItsOwnTable() throws Exception {
		sql("delete from endline_HEBJHEBDYQZ0");
		// The whole frame is one line, and its BAT 250 and PWR 240 are stored unscaled.
		ArrayList<String> list = new ArrayList<>(Arrays.asList("ID01LEN01HEBJHEBDYQZ0,9,RS,20,S1,1,S2,1,S3,1,S4,1,BAT,250,PWR,240"));
		assertTrue(new Biz().insert(list));
		assertEquals(Arrays.asList("20 1 1 1 1 250 240"), rows(
				"select radio_station,sensor1,sensor2,sensor3,sensor4,battery,power from endline_HEBJHEBDYQZ0"));
	}

	/**
	 * A read of -1 within ten seconds shows the server closed its end.
	 */
	static void assertClosedByServer(Socket s) throws Exception {
		s.setSoTimeout(10000);
		assertEquals(-1, s.getInputStream().read());
		s.close();
	}

	@Test
	public void shortFrameIsClosedAlsoWhenAllWorkersAreBusy() throws Exception {
		Socket s = new Socket("127.0.0.1", 1998);
		s.getOutputStream().write("ID".getBytes());
		assertClosedByServer(s);
		// 100 个线程加 8 个排队都被占用时，再来的连接不能让接收循环退出
		ArrayList<Socket> idle = new ArrayList<>();
		for (int i = 0; i < 108; i++)
			idle.add(new Socket("127.0.0.1", 1998));
		// The wait lets all 108 idle connections occupy the server before the extra one sends its
		// short frame.
		Thread.sleep(1000);
		Socket last = new Socket("127.0.0.1", 1998);
		last.getOutputStream().write("ID".getBytes());
		Thread.sleep(1000);
		for (Socket i : idle)
			i.close();
		assertClosedByServer(last);
	}

	@Test
	public void garbledCodeIsRejectedAndNothingStored() throws Exception {
		sql("drop table if exists `endline_TST GARBLED1`");
		// A space in the station code must make insert fail and create no table.
		assertFalse(new Biz().insert(group("TST GARBLED1T001", "1", "255", "255")));
		assertTrue(rows("show tables like 'endline_TST GARBLED1'").isEmpty());
	}
}
