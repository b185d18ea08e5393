/*
 * Scans a QR code with the camera and uses the decoded text as the password for binding a device
 * through DeviceManager.bindGprsDevBySearch. While the bind request runs, a dialog that cannot be
 * dismissed shows an animated row of dots. The dots come from a MyThread that writes the
 * diandiandian field and sends message 1 to a main-thread Handler, which copies the field into
 * tvConnect. On success, a Device record is created and saved unless the current user already has
 * one with the same mac. The activity then finishes and closes every other activity except
 * MainActivity_. The camera follows the lifecycle: it starts in onStart, decoding runs from
 * onResume to onPause, and the camera stops in onStop.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.SystemUtils;

public class DeviceScanActivity extends BaseActivity implements QRCodeView.Delegate {

    private static final String TAG = DeviceScanActivity.class.getSimpleName();
    ZXingView zXingView;
    ImageView ivLeft;
    TextView tvTitle;

    private Dialog dialog;

    private TextView tvConnect;

    private MyThread thread;

    /**
     * Shared between MyThread, which writes it, and the handler, which reads it; message 1 carries
     * no payload, so the handler shows whatever value the field holds when the message is handled.
     */
    private String diandiandian;

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the activity,
     * the main thread, so handleMessage can safely update tvConnect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    tvConnect.setText(diandiandian);
                    break;
            }
        }
    };

    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_device);

        zXingView = (ZXingView) findViewById(R.id.zxingview);
        ivLeft = (ImageView) findViewById(R.id.iv_nav_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivLeft.setOnClickListener(this);
        init();
    }

    private void init() {
        //设置二维码扫描回调
        zXingView.setDelegate(this);
        tvTitle.setText("添加设备");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with stopCamera in onStop, so the camera is held only while the activity is
        // visible.
        zXingView.startCamera();
        zXingView.showScanRect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 显示扫描框，并从以前的预览界面恢复预览
        zXingView.startSpot();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with startSpot in onResume, so no codes are decoded while the activity is in the
        // background.
        zXingView.stopSpot();
    }

    @Override
    protected void onStop() {
        // 关闭摄像头预览，并且隐藏扫描框
        zXingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Lets the scan view release its own resources before the activity is torn down.
        zXingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // The device vibrates for 200 ms to confirm the scan, and the whole decoded text is passed
        // on as the bind password.
        vibrate();
        startDeviceMatchingNetwork(result);
    }

    private void startDeviceMatchingNetwork(String password) {
        final int deviceTypeId = Constants.DEVICE_TYPE_ID;
        final String deviceName = getResources().getString(R.string.device_name);

        // The network check comes before showDialog, so no dialog or animation thread is started
        // when the phone is offline.
        if (!SystemUtils.isNetworkConnected()) {
            MyToast.showToas("当前无可用网络，请检查手机网络！");
            return;
        }
        // Must run before the bind call, because both callbacks call closeDialog, which cancels
        // the dialog field that this step sets.
        showDialog();
        DeviceManager.bindGprsDevBySearch(password, deviceTypeId, deviceName, new DTIDeviceConnectCallback() {
            @Override
            public void onSuccess(DTConnectedDevice deviceInfo) {
                closeDialog();
                connectSuccess(deviceInfo, deviceName);
            }

            @Override
            public void onFail(int code, final String reason) {
                // Code 400006 closes the dialog and sends the user to the login screen. It also
                // closes every other activity except login, saves the current user with type 2 and
                // clears the current device. Any other code closes the dialog and shows the reason
                // as a toast.
                if (code == 400006) {
                    closeDialog();
                    startActivity(new Intent(DeviceScanActivity.this, LoginActivity_.class));
                    finish();
                    Activitystack.finishOther(LoginActivity_.class.getSimpleName());
                    User user=App.getInstance().getCurrentUser();
                    user.type=2;
                    user.save();
                    App.getInstance().setCurrentDevice(null);
                } else {
                    closeDialog();
                    MyToast.showToas(reason);
                }
            }
        });
    }


    private void connectSuccess(DTConnectedDevice deviceInfo, String deviceName) {
        User user = App.getInstance().getCurrentUser();
        // Duplicates are detected by the pair of user uid and device mac; a match only shows a
        // toast and does not open DeviceInfoActivity_.
        Device dbDev = Device.getDeviceByMac(user.uid, deviceInfo.getMac());
        if (dbDev != null) {
            MyToast.showToas("设备已存在！");
        } else {
            Device device = new Device();
            device.deviceName = deviceName;
            App.getInstance().addDeviceList(device);
            App.getInstance().setCurrentDevice(device);
            device.dataId = deviceInfo.getDataId();
            device.uid = user.uid;
            device.mac = deviceInfo.getMac();
            device.deviceId = deviceInfo.getDeviceId();
            // The device is saved only after dataId, uid, mac and deviceId have been filled from
            // the bind result.
            device.save();
            // The extra type 1 is passed to DeviceInfoActivity_; the screen opens after the record
            // is saved.
            DeviceInfoActivity_.intent(DeviceScanActivity.this).extra("type", 1).start();
        }
        finish();
        // Runs in both branches, so after any successful bind only MainActivity_ and the newly
        // started screen remain.
        Activitystack.finishOther(MainActivity_.class.getSimpleName());
    }


    //关闭连接网络对话框并停止动画线程
    private void closeDialog() {
        // Cancels the dialog first, then stops the animation thread; setting thread to null makes
        // the next showDialog build a fresh thread.
        dialog.cancel();
        if (thread != null) {
            thread.stopThread();
        }
        thread = null;
    }


    public void showDialog() {
        //连接中的对话框
        View view = View.inflate(this, R.layout.dialog_bg_textview, null);
        tvConnect = (TextView) view.findViewById(R.id.tv_connect);

        // Cancelling is disabled below, so the dialog closes only through closeDialog, which the
        // bind callbacks call.
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        //判断异步线程是否开启
        setTvConnectText();
    }

    public void setTvConnectText() {
        if (thread == null) {
            thread = new MyThread();
        }
        thread.start();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cycles the dots every 500 ms: i=0 gives "...", i=1 gives ".", i=2 gives "..", and i=3 starts
     * over. It runs for at most 1001 steps (about 500 s) unless stopThread ends it sooner.
     */
    class MyThread extends Thread {

        private int i = 0;

        public void stopThread() {
            // Setting i past 1000, or the interrupt, makes the loop exit at its next check.
            // SystemClock.sleep keeps the interrupt but does not shorten the current 500 ms sleep.
            i = 1001;
            interrupt();
        }

        @Override
        public void run() {
            try {
                // The field is cleared before the first step, so the first message always shows a
                // freshly computed value.
                diandiandian = "";
                while (i <= 1000 && !isInterrupted()) {
                    if (i % 3 == 0) {
                        diandiandian = "...";
                    } else if (i % 3 == 2) {
                        diandiandian = "..";
                    } else if (i % 3 == 1) {
                        diandiandian = ".";
                    }

                    //异步线程发送消息
                    handler.sendEmptyMessage(1);

                    SystemClock.sleep(500);
                    i++;
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

            System.out.println("Myrun quit");
        }
    }
}
