/*
 * Bridges the Cocos2d-x game and the QuickSDK account, payment and exit services. onCreate starts
 * crash reporting and photo handling, forwards lifecycle events to the SDK and then starts the
 * SDK, either at once or after a timer, depending on the sub-channel. The registered notifiers tie
 * SDK results back to the game. Init success opens the login screen, and a successful login builds
 * a JSON login message that is stored in AppManager. Logout and account switch clear that message
 * and call the Lua function GoEnterLoginScene on the GL thread. Game actions read role data from
 * Lua and submit it. Pay requests are turned into the static order and role objects that the
 * UI-thread calls read.
 */
package com.nortara.jzhp01md.quick;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.iflytek.cloud.SpeechUtility;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.tencent.bugly.crashreport.CrashReport;

import f.x.AppManager;
import f.x.StatusCode;
import f.x.ndk.api.DBJNIInterface;
import f.x.photo.PhotoManager;
import f.x.pojo.PayInfo;
import f.x.pojo.PlatformInfo;
import f.x.sdk.ui.GameAcitivity;
import f.x.speech.SpeechManager;
import f.x.tools.DBLog;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ZTActivity extends GameAcitivity {

  /**
   * Set by the login and switch-account notifiers and read by login_success for the token and UID;
   * it stays null until the first successful login.
   */
  public static UserInfo userInfo;
  static GameRoleInfo roleInfo = null;
  static OrderInfo orderInfo = null;
  /**
   * The submitted role and its create flag are static, and they are read by a runnable posted to
   * the UI thread. That runnable therefore sees whatever the latest ucSdkSubmitExtendData call
   * wrote.
   */
  static GameRoleInfo submitRoleInfo = null;

  static boolean createRole = false;


  /**
   * These role fields are filled by setUserInfo from the Lua JSON. gotoPay also reads mPartyName
   * and mCreateRoleTime, so both are null until one role submit has parsed successfully.
   */
  private String mCreateRoleTime; // 角色创建时间
  private String mRoleName; // 角色名称
  private String mRoleId; // 角色id
  private String mRoleSex; // 角色性别
  private String mRoleLevel; // 角色等级
  private String mYuanbao; // 元宝
  private String mVipLv; // vip等级
  private String mServerId; // 服务器id
  private String mServerName; // 服务器名称
  private String mPartyId; // 帮派id
  private String mPartyName; // 帮派名称
  private String mFactionStr; // 门派中文字符串
  private String mFaction; // 门派
  private String mBattlePower; // 战斗力

  /**
   * Becomes true only after setUserInfo has read every key. ucSdkSubmitExtendData resets it to
   * false before each parse, so an earlier success cannot hide a failed parse.
   */
  private boolean mIsInitUserInfo = false;

  private TextView tv_userInfo;


  private TextView infoTv;
  /**
   * Ensures that initSDK sets up the speech manager only once for each activity instance.
   */
  private boolean mIsInited = false;

  private Timer timer;

  /**
   * Used only on the delayed-start path. The task hops to the UI thread and cancels the timer
   * before calling initQuickSdk, so the 5-second periodic schedule runs SDK init a single time.
   */
  TimerTask task = new TimerTask(){
    public void run() {
      runOnUiThread(new Runnable(){
        @Override
        public void run() {
          timer.cancel();
          initQuickSdk();
        }
      });
    }
  };

  /**
   * When the SDK shows its own exit dialog, exit is called directly. Otherwise a confirm dialog
   * asks first, and "取消" only dismisses it (null listener). The process actually ends in
   * ExitNotifier.onSuccess.
   */
  private void exitGame() {
    if (QuickSDK.getInstance().isShowExitDialog()) {
      Sdk.getInstance().exit(ZTActivity.this);
    } else {
      new AlertDialog.Builder(ZTActivity.this).setTitle("退出")
          .setMessage("是否退出游戏?")
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // 退出接口
              Sdk.getInstance().exit(ZTActivity.this);
            }
          }).setNegativeButton("取消", null).show();
    }
  }

  /**
   * Called from onCreate and again from the init-success notifier.
   */
  private void initCrashReport(){
    // 上报bugly
    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
  }


  private void initPhotoManager(){
    // The photo directory is the game directory string with "photo" and the platform separator
    // appended as-is. For example, "/data/game/" becomes "/data/game/photo/".
    PhotoManager.init(getApplicationContext(), this, AppManager.getAppManager().getSettingInfo().getGameDir()+"photo"+File.separatorChar);
  }

  /**
   * Registers every SDK result callback in a single chain. initQuickSdk calls this before Sdk.init
   * so that the init result reaches the InitNotifier.
   */
  private void initQkNotifiers(){
    QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

      @Override
      public void onSuccess() {
        DBLog.e("初始化成功");
        initCrashReport();
        initSpeechManager();
        initShareManager();

        // Records the init success in AppManager before the login screen is requested.
        AppManager.getAppManager().setSDKInitState(StatusCode.SDK_INIT_SUCCESS);
        gotoLogin();
      }

      @Override
      public void onFailed(String code, String message) {
        // On failure the result is only logged, and the login screen is never opened.
        DBLog.e("初始化失败:" + code);
      }
    }).setLoginNotifier(new LoginNotifier() {

      @Override
      public void onSuccess(UserInfo user) {

        // A null user is ignored: userInfo keeps its old value and no login message is built.
        if (user != null) {
          DBLog.e("登陆成功\n\r" + "UserID:  " + user.getUID() + "\n\r" + "UserName:  " + user.getUserName());
          userInfo = user;

          login_success();
          //赋值 DB登陆方法，向游戏服务器提交信息
        }
      }

      @Override
      public void onFailed(String code, String message) {
        DBLog.e("登陆失败:" + code);
      }

      @Override
      public void onCancel() {
        DBLog.e("取消登陆");
      }

    }).setLogoutNotifier(new LogoutNotifier() {

      @Override
      public void onSuccess() {
        DBLog.e("注销成功");

        DBLog.e(" logout_success step 1");

        // The work runs on the GL thread because it calls into Lua. The login message is cleared
        // first, then GoEnterLoginScene runs, then gotoLogin posts the login UI back to the UI
        // thread.
        runOnGLThread(new Runnable() {
          @Override
          public void run() {
            DBLog.e(" logout_success step 2");

            AppManager.getAppManager().setLoginMsg("");
            Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GoEnterLoginScene", "");

            DBLog.e(" logout_success step 3");

            gotoLogin();
          }
        });
      }

      @Override
      public void onFailed(String code, String message) {
        DBLog.e("注销失败:" + code);
      }
    }).setSwitchAccountNotifier(new SwitchAccountNotifier() {

      @Override
      public void onSuccess(UserInfo user) {
        if (user != null) {
          DBLog.e("切换账号成功\n\r" + "UserID:  " + user.getUID() + "\n\r" + "UserName:  "
              + user.getUserName());
          userInfo = user;
          //赋值 DB登陆方法，向游戏服务器提交信息

          runOnGLThread(new Runnable() {
            @Override
            public void run() {
              DBLog.e(" logout_success step 2");

              AppManager.getAppManager().setLoginMsg("");
              Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GoEnterLoginScene", "");

              login_success();
              DBLog.e(" logout_success step 3");
            }
          });
        }

      }

      @Override
      public void onFailed(String code, String message) {
        DBLog.e("切换账号失败:" + code);
      }

      @Override
      public void onCancel() {
        DBLog.e("取消切换账号");
      }

    }).setPayNotifier(new PayNotifier() {
      // Payment results are only logged here; nothing is reported back to the game.
      @Override
      public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
        DBLog.e("支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
      }

      @Override
      public void onFailed(String cpOrderID, String code, String message) {
        DBLog.e("支付失败:pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
      }

      @Override
      public void onCancel(String cpOrderID) {
        DBLog.e("支付取消，cpOrderID:" + cpOrderID);
      }

    }).setExitNotifier(new ExitNotifier() {

      @Override
      public void onSuccess() {
        // A confirmed SDK exit terminates the process through the Cocos2d-x helper.
        Cocos2dxHelper.terminateProcess();
      }

      @Override
      public void onFailed(String code, String message) {
        DBLog.e("退出失败：" + code);
      }
    });
  }

  /**
   * The notifiers must be set before init, and the developer and app IDs are passed straight to
   * Sdk.init.
   */
  private void initQuickSdk(){
    initQkNotifiers();

    // 初始化，提供参数
    String developID = "YOUR_DEVELOP_ID";
    String appId = "YOUR_APP_ID";
    Sdk.getInstance().init(ZTActivity.this, developID, appId);
  }

  private void initShareManager(){
    // 初始化分享平台
  }

  private void initSpeechManager(){
    // The speech utility is created with an "appid=" parameter string before SpeechManager is
    // initialised with both the context and this activity.
    SpeechUtility.createUtility(getApplicationContext(), "appid="+"YOUR_XUNFEI_APP_ID");

    SpeechManager.init(getApplicationContext(),this);
  }

  /**
   * Reads the static userInfo (callers have already checked it for null). It stores the channel
   * type as the SDK sub-channel, the value later compared with "102" and "259". It then builds the
   * login JSON and hands it to createSid.
   */
  private void login_success(){
    UserInfo userInfo = this.userInfo;

    JSONObject jsonObject = new JSONObject();

    PlatformInfo platformInfo = AppManager.getAppManager().getPlatformInfo();

    platformInfo.setSdkSubChannel(String.valueOf(Extend.getInstance().getChannelType()));

    try {
      jsonObject.put("game_mark", platformInfo.getGameMark());
      jsonObject.put("flag", platformInfo.getGameFlag());
      jsonObject.put("token", userInfo.getToken());
      jsonObject.put("uid", userInfo.getUID());
      jsonObject.put("os", "android");
      jsonObject.put("os_ver", DBJNIInterface.getOSVersion());
      jsonObject.put("mobile", DBJNIInterface.getPhoneModelJNI());
      jsonObject.put("net", DBJNIInterface.getNetTypeJNI());

      {
        // The device identifier fields are always sent as the fixed string "0".
        jsonObject.put("imei", "0");
        jsonObject.put("mac", "0");
        jsonObject.put("imsi", "0");
      }

      jsonObject.put("sub_channel", platformInfo.getSubChannel());
    } catch (JSONException e) {
      // If a put fails, the exception is printed and the partly filled object is still passed to
      // createSid.
      e.printStackTrace();
    }

    createSid(jsonObject);

  }

  /**
   * Calls the Lua function GetGameInfo, which returns a JSON string. Any missing key makes
   * getString throw; the catch then leaves mIsInitUserInfo false. A level of "-1" becomes "1" and
   * a yuanbao value of "-1" becomes "0". For example, {"lv":"-1","yuanbao":"-1",...} stores level
   * "1" and balance "0".
   */
  private void setUserInfo() {
    try {
      String str = Cocos2dxLuaJavaBridge.CallLuaGlobalFunctionWithStringReturnString("GetGameInfo", "");
      JSONObject json = new JSONObject(str);
      mRoleLevel = json.getString("lv");
      if(mRoleLevel.equals("-1"))
      {
        mRoleLevel="1";
      }

      mRoleId = json.getString("role_id");
      mRoleName = json.getString("role_name");
      mServerId = json.getString("server_id");
      mServerName = json.getString("server_name");
      mVipLv = json.getString("vip_lv");
      mYuanbao = json.getString("yuanbao");
      if(mYuanbao.equals("-1"))
      {
        mYuanbao="0";
      }
      mPartyName = json.getString("party_name");
      mCreateRoleTime = json.getString("create_role_time");
      mBattlePower = json.getString("battle_power");

      mIsInitUserInfo = true;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Refreshes role data from Lua and submits it to the SDK. It returns early and submits nothing
   * if parsing failed.
   */
  private void ucSdkSubmitExtendData(String type) {

    mIsInitUserInfo = false;
    setUserInfo();
    if (!mIsInitUserInfo) {
      return;
    }

    // createRole is reset on every call, so it is true only for the "createrole" type.
    ZTActivity.createRole = false;

    if ("createrole".equals(type)) {
      ZTActivity.createRole = true;
    }

    ZTActivity.submitRoleInfo = new GameRoleInfo();
    ZTActivity.submitRoleInfo.setServerID(mServerId);
    ZTActivity.submitRoleInfo.setServerName(mServerName);
    ZTActivity.submitRoleInfo.setGameRoleName(mRoleName);
    ZTActivity.submitRoleInfo.setGameRoleID(mRoleId);
    ZTActivity.submitRoleInfo.setGameUserLevel(mRoleLevel);
    ZTActivity.submitRoleInfo.setVipLevel(mVipLv);
    ZTActivity.submitRoleInfo.setGameBalance(mYuanbao);
    ZTActivity.submitRoleInfo.setPartyName(mPartyName);
    ZTActivity.submitRoleInfo.setRoleCreateTime(mCreateRoleTime);
    ZTActivity.submitRoleInfo.setGameRolePower(mBattlePower);

    String pSubC=AppManager.getAppManager().getPlatformInfo().getSdkSubChannel();
    // For sub-channel "259", the power value just set and both profession fields are overwritten
    // with "-1".
    if(pSubC.equals("259")){
      ZTActivity.submitRoleInfo.setGameRolePower("-1");
      ZTActivity.submitRoleInfo.setProfessionId("-1");
      ZTActivity.submitRoleInfo.setProfession("-1");
    }

    // The runnable reads the static submitRoleInfo when it runs, so a second call before then
    // replaces what is submitted.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        User.getInstance().setGameRoleInfo(ZTActivity.this, ZTActivity.submitRoleInfo, ZTActivity.createRole);
      }
    });
  }

  @Override
  public void createSid(JSONObject jsonObject) {
    try {
      // The key name comes from the settings and the value is the platform login URL, both added
      // to the login JSON.
      jsonObject.put(AppManager.getAppManager().getSettingInfo().getLoginActionField(), AppManager.getAppManager().getPlatformInfo().getLogin_url());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    DBLog.e(" i am the createSid!");

    // Stores the finished JSON as a string. Logout, switch account and initSDK reset it to "".
    AppManager.getAppManager().setLoginMsg(jsonObject.toString());
  }

  @Override
  public void doActionFromGame(String action, String param) {
    // Maps three game actions to the submit types "enterserver", "levelup" and "createrole"; any
    // other action is ignored.
    if ("ucSdkSubmitExtendData".equals(action)) {
      ucSdkSubmitExtendData("enterserver");
    } else if ("updateLevel".equals(action)) {
      ucSdkSubmitExtendData("levelup");
    } else if ("createPlayerNotify".equals(action)) {
      ucSdkSubmitExtendData("createrole");
    }
  }

  @Override
  public void exitSDK() {
    exitGame();
  }

  @Override
  public void gotoHome() {
    //进入首页
    DBLog.e(" i am the gotoHome!");
  }

  @Override
  public void gotoLogin() {
    DBLog.e(" i am the gotoLogin!");

    // Posted to the UI thread because the logout path calls this from the GL thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        //在此调用账号平台的登陆界面
        User.getInstance().login(ZTActivity.this);
      }
    });
  }

  @Override
  public void gotoPay(PayInfo payInfo) {
    //进入充值
    DBLog.e(" i am the gotoPay! And the payInfo = " + payInfo.toString());

    String developerPayload = payInfo.getPayParam()+"_"+payInfo.getPassport();
    // Role data comes from payInfo, except party name and create time, which come from the last
    // successful setUserInfo.
    ZTActivity.roleInfo = new GameRoleInfo();
    ZTActivity.roleInfo.setServerID(payInfo.getServerID());
    ZTActivity.roleInfo.setServerName(payInfo.getServerName());
    ZTActivity.roleInfo.setGameRoleName(payInfo.getRoleName());
    ZTActivity.roleInfo.setGameRoleID(payInfo.getRoleId());
    ZTActivity.roleInfo.setGameUserLevel(payInfo.getRoleLevel());
    ZTActivity.roleInfo.setVipLevel(payInfo.getVipLevel());
    ZTActivity.roleInfo.setGameBalance(payInfo.getYuanbao());
    ZTActivity.roleInfo.setPartyName(mPartyName);
    ZTActivity.roleInfo.setRoleCreateTime(mCreateRoleTime);

    ZTActivity.orderInfo = new OrderInfo();
    // The CP order ID is the current epoch-millisecond value as a decimal string; for example,
    // 123456789 becomes "123456789".
    ZTActivity.orderInfo.setCpOrderID("" + System.currentTimeMillis());

    ZTActivity.orderInfo.setGoodsName(payInfo.getGoodsName());
    ZTActivity.orderInfo.setGoodsDesc(payInfo.getGoodsDesc());
    // parseInt throws NumberFormatException on a non-integer string such as "6.00". It is not
    // caught here, so it leaves gotoPay before pay is called.
    ZTActivity.orderInfo.setAmount(Integer.parseInt(payInfo.getAmount()));
    ZTActivity.orderInfo.setGoodsID(payInfo.getGoodsId());
    ZTActivity.orderInfo.setCount(Integer.parseInt(payInfo.getGoodsCount()));
    ZTActivity.orderInfo.setExtrasParams(payInfo.getPayParam());

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Payment reads the static order and role objects as they are when this runnable executes.
        Payment.getInstance().pay(ZTActivity.this, ZTActivity.orderInfo, ZTActivity.roleInfo);
      }
    });
  }

  @Override
  public void initSDK() {
    // The flag keeps speech setup to one run even if the game calls initSDK repeatedly. The login
    // message is cleared on every call.
    if(!mIsInited) {
      initSpeechManager();
      mIsInited = true;
    }

    AppManager.getAppManager().setLoginMsg("");


  }

  @Override
  public void logoutSDK() {
    // The result arrives through the LogoutNotifier registered in initQkNotifiers.
    User.getInstance().logout(ZTActivity.this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every result, whatever its requestCode, is passed to PhotoManager, then the base activity,
    // then the SDK.
    PhotoManager.onActivityResult(requestCode, resultCode, data);

    super.onActivityResult(requestCode, resultCode, data);

    Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // Not handed to super, which would finish the game before the exit is confirmed.
    if (QuickSDK.getInstance().isShowExitDialog()) {
      Sdk.getInstance().exit(ZTActivity.this);
    } else {
      new AlertDialog.Builder(ZTActivity.this).setTitle("退出")
          .setMessage("是否退出游戏?")
          .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              Sdk.getInstance().exit(ZTActivity.this);
            }
          }).setNegativeButton("取消", null).show();
    }
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState){
    super.onCreate(savedInstanceState);

    initCrashReport();
    initShareManager();
    initPhotoManager();

    // Landscape mode is set before the SDK's onCreate and init run.
    QuickSDK.getInstance().setIsLandScape(true);
    Sdk.getInstance().onCreate(this);

    // 子渠道 102 延迟 5 秒再初始化 QuickSDK
    String pSubC=AppManager.getAppManager().getPlatformInfo().getSdkSubChannel();
    if(pSubC.equals("102"))
    {
      timer = new Timer(true);
      // The timer is a daemon, so it does not keep the process alive. Its first run is after 5000
      // ms, and the task cancels it on that run.
      timer.schedule(task, 5*1000, 5*1000);
    }else{
      // Every other sub-channel starts the SDK straight away, inside onCreate.
      initQuickSdk();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Sdk.getInstance().onNewIntent(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Each lifecycle override calls super first and then forwards the same event to the SDK.
    Sdk.getInstance().onPause(this);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    Sdk.getInstance().onRestart(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Sdk.getInstance().onResume(this);

  }

  @Override
  protected void onStart() {
    super.onStart();
    Sdk.getInstance().onStart(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Sdk.getInstance().onStop(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // 结束quickSDK
    Sdk.getInstance().onDestroy(this);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed by returning true and sent to exitGame; all other keys keep the default
    // handling.
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        exitGame();
        return true;
      default:
        return super.onKeyDown(keyCode, event);
    }

  }


}
