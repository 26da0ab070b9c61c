/*
 * Starts a timer that runs a fresh check task at once and then every half hour, passing each task
 * its scheduled run time.
 */
package check;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TimerManager {
	//每半小时检查一次
	private static final long PERIOD = 30 * 60 * 1000;
	public TimerManager() {
		Timer timer = new Timer();
		// 每次以计划执行时间为基准新建任务，同一个 TimerTask 不能被调度两次
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				new NFDFlightDataTimerTask(new Date(scheduledExecutionTime())).run();
			}
		}, 0, PERIOD);
	}
}
