/*
 * Plain holder for one process's name, uid, pid and memory size, each with a getter and setter;
 * the name starts as null, the numbers as 0, and no value is checked.
 */
package f.x.pojo;

public class ProcessInfo 
{
	private String procesName;//进程名
	public String getProcesName() {
		return procesName;
	}
	public void setProcesName(String procesName) {
		this.procesName = procesName;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public int getMemorySize()
	{
		return memorySize;
	}
	public void setMemorySize(int memorySize)
	{
		this.memorySize = memorySize;
	}
	public int getPid() {
		return pid;
	}
	public void setPid(int pid) {
		this.pid = pid;
	}
	private int uid;//id
	private int memorySize;
	private int pid;
}
