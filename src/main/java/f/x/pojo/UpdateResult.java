/*
 * Parses an update-check JSON reply into six string fields, which are read and written through
 * plain getters and setters. Each field starts as an empty string, so a failed parse leaves empty
 * values rather than nulls.
 */
package f.x.pojo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateResult {
    public static final String TAG = "UpdateResult";
    private String app_url ="";//更新地址
    private String app_ver ="";//版本号
    private String app_must ="";
    private String size ="";//大小
    private String type ="";
    private String MD5 ="";

    /**
     * Keys are read in declaration order. If one is missing, or the text is not a JSON object, the
     * JSONException stops parsing at that point. Fields read before it keep their values, the rest
     * stay empty, and no exception reaches the caller.
     */
    public UpdateResult(String jsonResult){
        try {
            JSONObject jsonObject = new JSONObject(jsonResult);
            app_url = jsonObject.getString("app_url");
            app_ver = jsonObject.getString("app_ver");
            app_must = jsonObject.getString("app_must");
            size = jsonObject.getString("size");
            type = jsonObject.getString("type");
            MD5 = jsonObject.getString("MD5");
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG,"the  fucking  json error!!!");
        }
    }

    public String getApp_must() {
        return app_must;
    }

    public String getApp_url() {
        return app_url;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public String getMD5() {
        return MD5;
    }

    public String getSize() {
        return size;
    }

    public String getType() {
        return type;
    }

    public void setApp_must(String app_must) {
        this.app_must = app_must;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }

    public void setApp_ver(String app_ver) {
        this.app_ver = app_ver;
    }

    public void setMD5(String MD5) {
        this.MD5 = MD5;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setType(String type) {
        this.type = type;
    }
}
