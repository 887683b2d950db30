/*
 * Second start-up screen. It supplies platform identity to AppManager and, when the game is
 * entered, opens ZTActivity either at once or after a splash delay. The is_show_game_splash_screen
 * flag picks both the layout in onCreate and the route in enterGame.
 */
package com.nortara.jzhp01md.quick;

import android.content.Intent;
import android.os.Bundle;

import f.x.AppManager;
import f.x.pojo.PlatformInfo;
import f.x.sdk.ui.UpdateActivity;
import f.x.tools.DBLog;
import f.x.tools.FileTools;

import java.util.Timer;
import java.util.TimerTask;

public class ZTUpdateActivity extends UpdateActivity {

    private boolean is_show_game_splash_screen = false;

    static {
        // Runs when the class is initialised, before any instance method runs.
        System.loadLibrary("openal");
    }

    @Override
    public void initGame() {
        super.initGame();
        DBLog.e("initGame");
    }

    @Override
    public void initPlatform() {
        PlatformInfo info = new PlatformInfo();
        info.setGameMark("jzhp01md");
        info.setGameFlag("94674386");
        info.setName("quick");
        info.setLogin_url("quick");
        info.setSdkType(1);
        info.setVersion(getVersionName());
        // The sub-channel comes from the assets game config, not from a literal like the other
        // fields.
        info.setSubChannel(FileTools.GetAssetsGameConfig(getApplicationContext(), "qiaoqu_sub_channel"));
        info.setDebug(false);
        info.setNeedBackKey(true);
        AppManager.getAppManager().setPlatformInfo(info);
    }

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if(is_show_game_splash_screen) {
            setContentView(R.layout.activity_main);
        }
    }

    private Timer timer;

    @Override
    public void enterGame() {
        if(is_show_game_splash_screen){
            // Daemon timer, so its thread does not keep the process alive.
            timer   =   new Timer(true);
            // The first run comes after 3000 ms. The 3000 ms period would repeat it, which the
            // cancel inside the task prevents.
            timer.schedule(task, 3000, 3000);
        }else {
            Intent intent = new Intent();
            intent.setClass(this, ZTActivity.class);
            startActivity(intent);
            finish();
        }
    }

    TimerTask task = new TimerTask(){
        public void run() {
            // Moves the launch and finish onto the UI thread instead of the timer thread.
            runOnUiThread(new Runnable(){
                public void run() {
                    timer.cancel();
                    Intent intent = new Intent();
                    intent.setClass(ZTUpdateActivity.this, ZTActivity.class);
                    startActivity(intent);
                    finish();
                }});
        }
    };
}
