/*
 * Splash screen that starts an app update check and a one-shot Baidu location fix when created,
 * then moves on to IndexFromWebActivity. The location listener stops the client after the first
 * non-null fix and caches the reverse-geocoded city name in the "_cache" preferences. The update
 * callback decides where the splash goes: with no update it schedules the next screen after 3
 * seconds, and with an update it shows a confirm dialog, then a progress dialog fed by download
 * callbacks. launchMain posts a delayed message from a background executor to mHandler, which
 * starts the next screen and finishes this one.
 */
package com.fenreren.ars.sharedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.fenreren.ars.sharedcar.util.DialogHelper;
import com.fenreren.ars.sharedcar.util.LogUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 启动页
 */
public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    private static final int WHAT_WELCOM = 1;
    /**
     * Built as a field, so it uses the looper of the thread constructing the activity, the main
     * thread; launchMain's executor only posts WHAT_WELCOM here, so startActivity and finish run
     * on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WHAT_WELCOM) {
                startActivity(new Intent()
                        .setClassName("com.fenreren.ars.sharedcar",
                                "com.fenreren.ars.sharedcar.IndexFromWebActivity"));
                MainActivity.this.finish();
            }
            // Drops any other WHAT_WELCOM already queued, so a second launch posted before this
            // one ran does not open the next screen a second time.
            removeMessages(msg.what);
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//日志调试
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);


        setContentView(R.layout.activity_main);

        // 更新程序
        updateMan = new UpdateManager(MainActivity.this, appUpdateCb);
        // The result arrives through appUpdateCb, and the splash stays until checkUpdateCompleted
        // or a download callback decides where to go.
        updateMan.checkUpdate();

        //百度定位注册
        mLocationClient = new LocationClient(getApplicationContext());//声明LocationClient类
        // myListener is a field initializer, so it already exists here even though it is declared
        // further down.
        mLocationClient.registerLocationListener(myListener);//注册监听函数
        // 定位
        if (null != mLocationClient) {
            mLocationClient.start();
        } else {
            Log.i("LocSDK3", "locClient is null or not started");
        }
    }

    private String usedcity;
    LocationClient mLocationClient;


    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                mLocationClient.stop();
                // Nulled after stopping so onDestroy does not stop the client a second time.
                mLocationClient = null;//销毁对象

                StringBuffer sb = new StringBuffer(256);
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\nlocal : ");
                sb.append(location.getLatitude());
                sb.append(" - ");
                sb.append(location.getLongitude());
                Log.i("===local", "============local:" + sb.toString());

                locData = new LocationData();
                locData.latitude = location.getLatitude();
                locData.longitude = location.getLongitude();
                locData.accuracy = location.getRadius();
                locData.direction = location.getDirection();
                //定位成功后获取当前城市名并缓存
                Geocoder gc = new Geocoder(MainActivity.this);

                try {
                    // Asks the Geocoder for at most one address at the fix's coordinates; the
                    // lookup and the write share one try, so any exception skips caching and is
                    // only logged.
                    List<Address> listaddress = gc.getFromLocation(locData.latitude, locData.longitude, 1);
                    if (listaddress != null) {
                        // Every "市" in the locality is removed, for example "北京市" becomes "北京",
                        // before the name is stored.
                        usedcity = listaddress.get(0).getLocality().replace("市", "");
                    }
                    Log.i("MainActivity", "定位城市：" + usedcity);
                    SharedPreferences mshare = getSharedPreferences("_cache", Context.MODE_PRIVATE);
                    // commit() writes the value to the "_cache" file before returning.
                    mshare.edit().putString("usedcity", usedcity).commit();

                } catch (Exception e) {
                    LogUtil.e("........", e.toString());
                }
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }

    }

    public BDLocationListener myListener = new MyLocationListener();


    LocationData locData = null;

    private UpdateManager updateMan;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (ses != null)
            ses.shutdownNow();
        // A splash closed before any fix arrived stops its location client here.
        if (mLocationClient != null)
            mLocationClient.stop();

    }

    /**
     * Initialized with the other fields, before onCreate hands it to UpdateManager;
     * downloadCanceled is also called directly from the progress dialog's Back handler.
     */
    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {

        @Override
        public void downloadProgressChanged(int progress) {

            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                // The dialog's maximum is 100, so progress is shown on a 0 to 100 scale; updates
                // that arrive before the dialog exists or after it closes are ignored.
                updateProgressDialog.setProgress(progress);
            }

        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }

            if (sucess) {
                // On success, control passes to updateMan.update() and the splash finishes without
                // opening IndexFromWebActivity.
                updateMan.update();
                MainActivity.this.finish();
            } else {
                // On failure, a confirm dialog offers a retry whose button calls downloadPackage
                // again.
                DialogHelper.Confirm(MainActivity.this, R.string.dialog_error_title, R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btndown, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateMan.downloadPackage();
                            }
                        });
            }

        }

        @Override
        public void downloadCanceled() {

            updateMan.cancelDownload();

        }

        @Override
        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            if (hasUpdate) {
                // The message puts updateInfo between two string resources; only the confirm
                // button starts the download.
                DialogHelper.Confirm(MainActivity.this, getText(R.string.dialog_update_title),
                        getText(R.string.dialog_update_msg).toString() + updateInfo + getText(R.string.dialog_update_msg2).toString(),
                        getText(R.string.dialog_update_btnupdate), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateProgressDialog = new ProgressDialog(MainActivity.this) {

                                    @Override
                                    public boolean onKeyDown(int keyCode, KeyEvent event) {
                                        // Back cancels the download and opens the next screen
                                        // after 1 second instead of 3.
                                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                            LogUtil.e("progressdialog", "back..");
                                            downloadCanceled();
                                            launchMain(1);
                                        }
                                        return super.onKeyDown(keyCode, event);
                                    }

                                };
                                updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                updateProgressDialog.setIndeterminate(false);
                                updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                updateProgressDialog.setMax(100);
                                updateProgressDialog.setProgress(0);
                                updateProgressDialog.show();
                                // Set after show(); because the dialog is not cancelable, Back
                                // does not dismiss it and is handled only by the onKeyDown
                                // override above.
                                updateProgressDialog.setCancelable(false);
                                updateMan.downloadPackage();

                            }
                        });
            } else {
                launchMain(3);
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only logged here; super keeps the activity's default Back behaviour.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            LogUtil.e("MainActivity", "back....");
        }
        return super.onKeyDown(keyCode, event);
    }

    private ProgressDialog updateProgressDialog;

    private ScheduledExecutorService ses;

    /**
     * second is the delay in seconds before WHAT_WELCOM is posted to mHandler.
     */
    private void launchMain(int second) {

        // An earlier executor (an earlier Back press) still runs its pending launch, then ends.
        if (ses != null)
            ses.shutdown();
        // A new executor is created on each call; the field keeps the latest one so onDestroy can
        // shut it down.
        ses = Executors.newSingleThreadScheduledExecutor();
        ses.schedule(new Runnable() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(WHAT_WELCOM);
            }

        }, second, TimeUnit.SECONDS);
    }
}
