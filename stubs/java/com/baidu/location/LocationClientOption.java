// Stand-in for Baidu's location options (location service, not available here); only the scan
// span changes what the stand-in does.
package com.baidu.location;

public class LocationClientOption {
	int scanSpan = 0;
	private boolean openGps = false;
	private String coorType = "gcj02";
	private int priority;
	private String prodName;
	private boolean needDeviceDirect;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}
}
