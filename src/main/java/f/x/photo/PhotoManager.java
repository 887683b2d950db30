/*
 * Launches the camera or the image picker for a host activity and keeps the resulting picture path
 * in static fields. init has to run first, storing the context, activity and directory prefix that
 * every later call uses. openCamera and openPhoto each clear the previous result, run getRequest
 * for runtime permissions, and start an activity with request code PHOTOHRAPH or PHOTOZOOM. The
 * host passes its onActivityResult here, where processResult sets picResult and picFullPath for
 * GetPicResult and GetPicFullPath to read. As all state is static, only the most recent request is
 * tracked, and a new open overwrites picName and imgUri.
 */
package f.x.photo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoManager
{
	/**
	 * Request code for the permission dialog; it differs from the activity-result codes 101 to
	 * 103.
	 */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";     
	/**
	 * Compared with resultCode in processResult. 0 is the value of Activity.RESULT_CANCELED, so a
	 * cancelled capture or pick gives no result.
	 */
	public static final int NONE = 0;    
	public static final int PHOTOHRAPH = 101;//照相    
	public static final int PHOTOZOOM = 102;//缩放    
	public static final int PHOTORESOULT = 103;//结果		
	
	private static String TAG = "PhotoManager";
	
	/**
	 * Set only by init. The activity starts intents and asks for permissions, and the context
	 * supplies the ContentResolver.
	 */
	private static Activity m_activity = null;
	private static Context  m_context = null;
	
	public static String GetPicFullPath() { return picFullPath; }
	public static boolean GetPicResult() { return picResult; }
	/**
	 * Directory prefix joined to the file name by plain concatenation, so it needs a trailing
	 * separator: "/tmp/" + "photo_123.jpg" gives "/tmp/photo_123.jpg".
	 */
	private static String picPath = "";
	private static String picName = "";
	/**
	 * For the camera, the output location handed to the camera app; for the picker, the chosen
	 * item's URI, set in processResult.
	 */
	private static Uri imgUri = null;
	
	/**
	 * Reset by both open methods before the permission check, so after a denied or cancelled
	 * request the getters give "" and false rather than the previous picture.
	 */
	private static String picFullPath = "";
	private static boolean picResult = false;
	
	private static final String[] permissionsArray = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static List<String> permissionsList = null;
	
	/**
	 * Returns true when the device is below API 23, where permissions are granted at install, or
	 * when both permissions are already held. Otherwise it shows the system request for the
	 * missing ones and returns false. That request is asynchronous, so the caller must stop and
	 * try again later.
	 */
	private static boolean getRequest(Activity activity)
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
		{
			return true;
		}	

		// Rebuilt on each call, so only permissions that are still missing are requested.
		permissionsList = new ArrayList<String>(); 
		for (String permission : permissionsArray)
		{
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
			{
				if(!permissionsList.contains(permission))
				{
					permissionsList.add(permission);
				}
			}
		}
		
		if(!permissionsList.isEmpty())
		{
			ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
			return false;
		}
		
		return true;
	}
	
	public static void init(Context context, Activity activity, String tempPath)
	{
		m_context = context;
		m_activity = activity;
		picPath = tempPath;
	}
	
	// Returns true when permissions had to be requested first, false once the camera was started
	public static boolean openCamera()
	{
		picFullPath = "";
		picResult = false;	
		if(getRequest(m_activity) == false)
		{
			Log.e(TAG, "---------------java openCamera\ufffd\ufffd1");
			return true;
		}

		// Named from the current time in milliseconds, e.g. "photo_123.jpg", so each capture
		// normally gets a new file.
		picName = "photo_" + System.currentTimeMillis() + ".jpg"; 

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{			
			String absolutePath = new File(picPath + picName).getAbsolutePath();
			Log.e(TAG, "openCamera absolutePath is " + absolutePath);
			
			final ContentValues resolverContentValues = new ContentValues(1);
			resolverContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg");
			// The DATA column points the new MediaStore row at picPath + picName, the same path
			// processResult later reports.
			resolverContentValues.put(MediaStore.Images.Media.DATA, absolutePath);	
			ContentResolver contentResolver = m_context.getContentResolver();
			imgUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, resolverContentValues);		
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Lets the camera app write the picture through the content URI.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// If insert returned null, the camera still starts without EXTRA_OUTPUT, but
			// processResult then returns false for this request.
			if(imgUri != null)
			{
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				Log.e(TAG, "openCamera imgUri is " + imgUri);
			}
			else
			{
				Log.e(TAG, "openCamera imgUri is null");
			}
			m_activity.startActivityForResult(intent, PHOTOHRAPH);				
		}
		else
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	
			imgUri = Uri.fromFile(new File(picPath + picName));
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			m_activity.startActivityForResult(intent, PHOTOHRAPH);	
		}
		
		Log.e(TAG, "---------------java openCamera\ufffd\ufffd-1");
		// false tells the caller the activity was started; the outcome arrives later through
		// onActivityResult.
		return false;
	}
	
	// Returns true when permissions had to be requested first, false once the picker was started
	public static boolean openPhoto()
	{
		picFullPath = "";
		picResult = false;
		if(getRequest(m_activity) == false)
		{
			Log.e(TAG, "---------------java openPhoto\ufffd\ufffd1");
			return true;
		}
		
		Intent intent = new Intent(Intent.ACTION_PICK);    
		intent.setType(IMAGE_UNSPECIFIED);    
		m_activity.startActivityForResult(intent, PHOTOZOOM);
		
		Log.e(TAG, "---------------java openPhoto\ufffd\ufffd-1");
		return false;
	}
	
	/**
	 * Must be called from the host activity's own onActivityResult, or picResult and picFullPath
	 * stay at their reset values.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{		
		picResult = processResult(requestCode, resultCode, data);
	}
	
	/**
	 * Returns false for result code 0 or for any failed check below, and true otherwise. A request
	 * code other than PHOTOHRAPH and PHOTOZOOM with a non-zero result also returns true, leaving
	 * picFullPath as "".
	 */
	private static boolean processResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(TAG, "onActivityResult:" + requestCode + "," + resultCode);
		
		if(resultCode == NONE)
		{
			return false;
		}	
	
		
		if(requestCode == PHOTOHRAPH)//拍照
		{			
			if(imgUri == null)
			{
				Log.e(TAG, "PHOTOHRAPH imgUri is null");
				return false;
			}
				
			// The path is rebuilt from picPath and picName instead of being read from data,
			// because with EXTRA_OUTPUT the camera writes to the given location and the returned
			// Intent can be null.
			picFullPath = picPath + picName;
			
			Log.e(TAG, "\ufffd\ufffd\u01ac\ufffd\ufffd\u05b7\ufffd\ufffd" + picFullPath);
		}
		
		if (requestCode == PHOTOZOOM)//从相册选取
		{
			if(data == null)
			{
				Log.e(TAG, "data is null");
				return false;
			}
			
			if (data.getData() == null)
			{
				Log.e(TAG, "data.getData() is null");
				return false;
			}
			
			imgUri = data.getData();	
			
			String[] proj = { MediaStore.Images.Media.DATA };
    		//好像是android多媒体数据库的封装接口，具体的看Android文档      
            ContentResolver contentResolver = m_context.getContentResolver();
            // Asks the provider for the DATA column to turn the content URI into a file path.
            Cursor cursor = contentResolver.query(imgUri, proj, null, null, null);   
            if (cursor == null)
            {
                Log.e(TAG, "cursor is null");
                return false;
            }
            //将光标移至开头 ，这个很重要，不小心很容易引起越界
            boolean hasRow = cursor.moveToFirst();
             //获得用户选择的图片的索引值
            int column_index = cursor.getColumnIndex(proj[0]); 
            // An empty cursor or one without the path column gives no picture.
            if (!hasRow || column_index < 0)
            {
                // The cursor is closed on this early return as well as on success.
                cursor.close();
                return false;
            }
            //最后根据索引值获取图片路径
            picFullPath = cursor.getString(column_index);  
            cursor.close();             	
            
            Log.e(TAG, "\u037c\u01ac\ufffd\ufffd\u05b7\ufffd\ufffd" + picFullPath);
					
		}
			
		return true;
	}
}
