/*
 * Starts a Baidu location client that asks for a fix every 1000 ms without GPS and logs each
 * result. The first network fix is sent to native code as JSON with latitude, longitude and
 * address. If 20 callbacks pass without one, it sends {"isSuccess":false} instead. After either
 * report the client is stopped. Each call builds its own client and listener, so the callback
 * count is never shared between calls.
 */
package f.x.location;

import android.app.Activity;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import f.x.ndk.api.DBJNIInterface;
import f.x.tools.DBLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationManager {

	public static void getLocation(Activity activity) {
		
		// Only the listener below holds this client after the method returns, and that listener
		// stops it.
		LocationClient mLocClient = new LocationClient(activity);
		
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);//可选，默认false,设置是否使用gps
		option.setCoorType("gcj02");//可选，默认gcj02，设置返回的定位结果坐标系
		option.setPriority(2);
		option.setProdName("LocationDemo"); //设置产品线名称
		option.setScanSpan(1000);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setNeedDeviceDirect(false);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener( new BDLocationListener() {
			/**
			 * Callback count of this request's client alone.
			 */
			private int callbackCount = 0;
			
			@Override
			public void onReceivePoi(BDLocation location) {
			}
			
			@Override
			public void onReceiveLocation(BDLocation location) {
				// A null location is neither logged nor counted toward the 20-callback limit.
				if (location != null)
				{
					StringBuffer sb = new StringBuffer(256);
					sb.append("Time : ");
					sb.append(location.getTime());
					sb.append("\nError code : ");
					sb.append(location.getLocType());
					sb.append("\nLatitude : ");
					sb.append(location.getLatitude());
					sb.append("\nLontitude : ");
					sb.append(location.getLongitude());
					sb.append("\nRadius : ");
					sb.append(location.getRadius());
					if (location.getLocType() == BDLocation.TypeGpsLocation){
						sb.append("\nSpeed : ");
						sb.append(location.getSpeed());
						sb.append("\nSatellite : ");
						sb.append(location.getSatelliteNumber());
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
						sb.append("\nAddress : ");
						sb.append(location.getAddrStr());
					} 
					DBLog.v(sb.toString());
					
					callbackCount ++ ;
					// Stops after a network fix or the 20th callback, about 20 s at a 1000 ms
					// span. Without a fix by then native code gets isSuccess=false.
					if(location.getLocType() != BDLocation.TypeNetWorkLocation && callbackCount >= 20 )
					{	
						// On failure isSuccess is the JSON boolean false and no coordinates are
						// sent.
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("isSuccess", false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						DBLog.v(jsonObject.toString());
						DBJNIInterface.setLocationMsg(jsonObject.toString());
						mLocClient.stop();
					}
					if(location.getLocType() == BDLocation.TypeNetWorkLocation)
					{	
						JSONObject jsonObject = new JSONObject();
						try {
							// Every value goes in as a string, so success looks like
							// {"isSuccess":"true","latitude":"…","longitude":"…","address":"…"};
							// the check inside is always true in this branch.
							jsonObject.put("isSuccess", "" + (location.getLocType() == BDLocation.TypeNetWorkLocation));
							jsonObject.put("latitude", "" + location.getLatitude());
							jsonObject.put("longitude", "" + location.getLongitude());
							if(location.getLocType() == BDLocation.TypeNetWorkLocation)
								jsonObject.put("address", "" + location.getAddrStr());
						
						DBLog.v(jsonObject.toString());
						DBJNIInterface.setLocationMsg(jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mLocClient.stop();
					}
				}
			}
		});
		// requestLocation asks for an immediate fix, and start makes the client repeat at the scan
		// span until stop is called.
		mLocClient.start();  
		mLocClient.requestLocation();
	}

}
