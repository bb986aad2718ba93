/*
 * Splash screen that fades its layout from half to full opacity over 100 ms and then routes the
 * user. A saved city and university, with all four tmp_ values non-empty, go straight to
 * MainTabActivity. Otherwise a stored version that differs from the app's version code leads to
 * GuideActivity, and a matching one leads to QueryCityActivity. onResume separately clears the
 * image cache once for each newer version code.
 */
package com.obtetro.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obtetro.R;
import com.obtetro.app.AppContext;
import com.obtetro.app.AppManager;
import com.obtetro.app.utils.FileUtils;
import com.obtetro.app.utils.StringUtils;
import com.obtetro.app.utils.TDevice;

import java.io.File;

import org.kymjs.kjframe.http.KJAsyncTask;

public class StartActivity extends Activity {

    /**
     * Static, so for the whole process it holds whichever preferences redirectTo or isFirstInstall
     * assigned last.
     */
    public static SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When AppManager still holds a QueryCityActivity that is not finishing, this splash asks
        // to be finished.
        Activity ac = AppManager.getActivity(QueryCityActivity.class);
        if (ac != null && !ac.isFinishing())
            finish();
        View view = View.inflate(this, getLayoutId(), null);
        setContentView(view);

        // 渐变展示启动屏
        AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
        aa.setDuration(100);
        view.startAnimation(aa);
        // redirectTo runs only when the fade ends, so the routing decision waits for the 100 ms
        // animation.
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences pref = AppContext.getPreferences();
        // The default of -1 is below any non-negative version code, so a fresh install clears the
        // cache. For example, stored 5 and current 6 clears it and stores 6, while stored 6 and
        // current 6 does nothing.
        int first = pref.getInt("first_install", -1);
        int currentVersion = TDevice.getVersionCode();
        if (first < currentVersion) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("first_install", currentVersion);
            editor.commit();
            // 清除图片缓存
            cleanImageCache();
        }
    }

    /**
     * 清除默认的图片缓存文件
     */
    private void cleanImageCache() {
        // The deletion runs off the main thread through KJAsyncTask. Only entries directly inside
        // the folder are removed, and File.delete leaves any non-empty subfolder in place.
        final File cMainDir = FileUtils.getSaveFolder("ObteTro/imagecache");
        KJAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // listFiles returns null if the folder is missing or unreadable.
                File[] files = cMainDir.listFiles();
                if (files == null)
                    return;
                for (File file : files) {
                    file.delete();
                }
            }
        });
    }

    private void redirectTo() {
        Intent intent = null;
        SharedPreferences pref = getSharedPreferences("city_university.pref", MODE_PRIVATE);
        String city = pref.getString("tmp_city", "");
        String cityID = pref.getString("tmp_city_id", "");
        String university = pref.getString("tmp_university", "");
        String universityID = pref.getString("tmp_university_id", "");
        // All four saved values must be non-empty to skip selection. A partial selection, such as
        // a city without a university, falls through to the version check.
        if(!StringUtils.isEmpty(city) && !StringUtils.isEmpty(cityID) && !StringUtils.isEmpty(university)
                && !StringUtils.isEmpty(universityID)) {
            intent = new Intent(this, MainTabActivity.class);
        }else {
            //版本更新
            mSharedPreferences = AppContext.getPreferences();
            // VERSION defaults to 0, so with nothing stored the guide is shown. This class reads
            // the key but never writes it.
            int version = mSharedPreferences.getInt("VERSION",0);
            if(version != TDevice.getVersionCode()) {
                intent = new Intent(this, GuideActivity.class);
            }else {
                intent = new Intent(this, QueryCityActivity.class);
            }
        }
        startActivity(intent);
        // Finishing removes the splash, so back from the next screen does not return here.
        finish();
    }
    private void isFirstInstall() {
        // Reads the obtetro_setting file instead of AppContext.getPreferences and does not finish
        // this activity, unlike the matching branch of redirectTo.
        mSharedPreferences = getSharedPreferences("obtetro_setting",MODE_PRIVATE);
        int version = mSharedPreferences.getInt("VERSION",0);
        if(version != TDevice.getVersionCode()) {
            Intent intent = new Intent(this, GuideActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, QueryCityActivity.class);
            startActivity(intent);
        }
    }


}
