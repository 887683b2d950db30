// Stand-in for QuickSDK's Extend (channel SDK, not available here): the channel type is a plain
// static setting, 0 unless set.
package com.quicksdk;

public class Extend {
	private static final Extend instance = new Extend();
	private static int channelType = 0;

	public static Extend getInstance() {
		return instance;
	}

	public static void setChannelType(int type) {
		channelType = type;
	}

	public int getChannelType() {
		return channelType;
	}
}
