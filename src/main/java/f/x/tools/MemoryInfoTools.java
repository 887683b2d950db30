/*
 * Builds a ProcessInfo for one pid from two ActivityManager queries: the running-process list
 * supplies the uid and process name, and process memory info supplies the total PSS. If the pid is
 * not in the list, or no memory info comes back, those fields are simply left unset.
 */
package f.x.tools;

import android.app.ActivityManager;
import android.os.Debug;

import f.x.pojo.ProcessInfo;

import java.util.List;

/**
 * 进程内存信息
 */
public class MemoryInfoTools {

	/**
	 * @return 进程信息, memorySize为总PSS(KB)
	 */
	public static ProcessInfo getMyAppMemory(int pid, ActivityManager am) {
		ProcessInfo info = new ProcessInfo();
		info.setPid(pid);
		List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
		if (apps != null) {
			for (ActivityManager.RunningAppProcessInfo app : apps) {
				// The loop does not break, so if the list named the pid twice the last match would
				// win.
				if (app.pid == pid) {
					info.setUid(app.uid);
					info.setProcesName(app.processName);
				}
			}
		}
		Debug.MemoryInfo[] memory = am.getProcessMemoryInfo(new int[] { pid });
		if (memory != null && memory.length > 0 && memory[0] != null) {
			info.setMemorySize(memory[0].getTotalPss());
		}
		return info;
	}
}
