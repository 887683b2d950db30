/*
 * Starts one or both background services on a daemon timer, 100 ms apart, choosing which from the
 * broadcast action. onReceive stores the context and sets count, then startTimer schedules task,
 * which steps through count.
 */
package f.x.pull.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import f.x.pull.Constants;
import f.x.pull.service.CheckTaskService;
import f.x.pull.service.PullService;

import java.util.Timer;
import java.util.TimerTask;

public class BootReceiver extends BroadcastReceiver {

	private Context context;
	private Timer timer;
	/**
	 * Step state for task: 1 starts CheckTaskService and then PullService on the next tick, 2
	 * starts only PullService, and 3 starts only CheckTaskService.
	 */
	private int count = 1;

	private void startPullService() {
		if (context != null) {
			Intent i = new Intent(context, PullService.class);
			context.startService(i);
		}
	}

	private void startUnkillService() {
		if (context != null) {
			Intent i = new Intent(context, CheckTaskService.class);
			context.startService(i);
		}
	}

	/**
	 * Example: any other action leaves count at 1. The first tick starts CheckTaskService and
	 * moves count to 2, and the tick 100 ms later starts PullService and cancels the timer.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			switch (count) {
			case 1:
				startUnkillService();
				count++;
				break;
			case 2:
				startPullService();
				timer.cancel();
				break;
			case 3:
				startUnkillService();
				timer.cancel();
				break;
			}
		}
	};

	/**
	 * A TimerTask can be scheduled only once, so this must run at most once per receiver instance.
	 */
	public void startTimer() {
		timer = new Timer(true);
		timer.schedule(task, 100, 100);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field for the timer thread, which runs after onReceive has returned.
		this.context = context;
		if (Constants.ACTION_NAME_CHECK_TASK.equals(intent.getAction())) {
			count = 3;
		} else if (Constants.ACTION_NAME_GET_TASK.equals(intent.getAction())) {
			count = 2;
		}
		startTimer();
	}
	
  
}
