/*
 * Scans a QR code through a ZXingView and hands the decoded text to
 * DeviceManager.bindGprsDevBySearch to bind a device to the signed-in user. The camera opens in
 * onStart, and recognition runs only between onResume and onPause; each stop call undoes its
 * matching start. While binding runs, a dialog that cannot be dismissed shows a dot animation.
 * MyThread writes the shared diandiandian string and signals the main-thread handler, which copies
 * it into tvConnect. Both bind callbacks go through closeDialog, which ends the animation, and on
 * success a new Device is saved and made current.
 */
package com.bradavan.jingshuiqikl.activities;

import android.annotation.SuppressLint;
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
import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.SystemUtils;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.bradavan.jingshuiqiszs.activities.DeviceInfoActivity_;
import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity_;

/**
 * 二维码扫描页
 */

public class DeviceScanActivity extends BaseActivity implements QRCodeView.Delegate {
    private static final String TAG = DeviceScanActivity.class.getSimpleName();
    ZXingView zXingView;
    ImageView ivLeft;
    TextView tvTitle;
    private Dialog dialog;
    private TextView tvConnect;
    /**
     * Created by setTvConnectText and set back to null by closeDialog, so each dialog gets a fresh
     * thread; a Java Thread object cannot be started a second time.
     */
    private MyThread thread;
    /**
     * Written on MyThread and read by the handler on the main thread; it holds ".", ".." or "...".
     */
    private String diandiandian;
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
        zXingView.setDelegate(this);
        tvTitle.setText("添加设备");
    }

    @Override
    protected void onStart() {
        super.onStart();
        zXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别
        zXingView.showScanRect(); // 显示扫描框，如果你不想显示扫描框，可以不用调用这个方法
    }

    @Override
    protected void onResume() {
        super.onResume();
        zXingView.startSpot(); // 开始识别
    }

    @Override
    protected void onPause() {
        super.onPause();
        zXingView.stopSpot();
    }

    @Override
    protected void onStop() {
        zXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        zXingView.onDestroy();  // 销毁二维码扫描控件
        super.onDestroy();
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    /**
     * Called by ZXingView with the decoded text; the vibration confirms the scan before the whole
     * text is used as the bind search key.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate();
        startDeviceMatchingNetwork(result);
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    /**
     * 开始扫描适配网络
     */
    private void startDeviceMatchingNetwork(String result) {
        // The same resource name is sent to the cloud here and is later stored on the local Device
        // in connectSuccess.
        final int deviceType = Constants.DEVICE_TYPE_ID;
        final String deviceName = getResources().getString(R.string.device_name);
        // Checked before showDialog, so an offline phone gets only a toast, and no dialog or
        // animation thread is started.
        if (!SystemUtils.isNetworkConnected()) {
            MyToast.showToas("当前无可用网络，请检查手机网络！");
            return;
        }
        showDialog();
        DeviceManager.bindGprsDevBySearch(result, deviceType, deviceName, new DTIDeviceConnectCallback() {
            //配网成功
            @Override
            public void onSuccess(DTConnectedDevice dtConnectedDevice) {
                closeDialog();
                connectSuccess(dtConnectedDevice, deviceName);
            }

            //配网失败
            @Override
            public void onFail(int code, String reason) {
                // For this code, the dialog closes, the login screen opens and this activity
                // finishes. LoginActivity_'s simple name goes to Activitystack.finishOther, the
                // user is saved with type 2 and the current device is cleared.
                if (code == 400006) {   //重新登录
                    closeDialog();
                    startActivity(new Intent(DeviceScanActivity.this, LoginActivity_.class));
                    finish();
                    Activitystack.finishOther(LoginActivity_.class.getSimpleName());
                    User user = App.getInstance().getCurrentUser();
                    user.type = 2;
                    user.save();
                    App.getInstance().setCurrentDevice(null);
                } else {
                    closeDialog();
                    MyToast.showToas(reason);
                }
            }
        });
    }

    /**
     * 添加设备成功
     *
     * @param dtConnectedDevice
     * @param deviceName
     */
    private void connectSuccess(DTConnectedDevice dtConnectedDevice, String deviceName) {
        // Looks up a stored Device by the user's uid and the MAC from the bind result; a match
        // only toasts, but both branches finish this screen.
        User currentUser = App.getInstance().getCurrentUser();
        Device device = Device.getDeviceByMac(currentUser.uid, dtConnectedDevice.getMac());
        if (device != null) {
            MyToast.showToas("设备已存在！");
        } else {
            device = new Device();
            device.deviceName = deviceName;
            App.getInstance().addDeviceList(device); // 添加到对象缓存列表中
            /** 下面设置当前设备 **/
            App.getInstance().setCurrentDevice(device);
            device.dataId = dtConnectedDevice.getDataId();
            device.uid = currentUser.uid;
            device.mac = dtConnectedDevice.getMac();
            device.deviceId = dtConnectedDevice.getDeviceId();
            device.save();
            // Only a newly added device leads to DeviceInfoActivity_, with the extra "type" set to
            // 1.
            DeviceInfoActivity_.intent(DeviceScanActivity.this).extra("type", 1).start();
        }
        finish();
        Activitystack.finishOther(MainActivity_.class.getSimpleName());
    }

    // 停止线程 关闭对话框
    private void closeDialog() {
        // Relies on showDialog having set dialog. Stopping the thread and clearing the field lets
        // setTvConnectText build a new thread for the next dialog.
        dialog.cancel();
        if (thread != null) {
            thread.stopThread();
        }
        thread = null;
    }

    // 显示对话框
    public void showDialog() {
        View view = View.inflate(this, R.layout.dialog_bg_textview, null);
        tvConnect = (TextView) view.findViewById(R.id.tv_connect);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();
        // With both flags off, back presses and outside taps leave the dialog up, so only
        // closeDialog from a bind callback removes it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        //自定义动画 "..." 逐个显示
        setTvConnectText();
    }

    // 设置点的个数
    public void setTvConnectText() {
        if (thread == null) {
            thread = new MyThread();
        }
        thread.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the back arrow is handled; its listener is set in onCreate.
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 文本显示动画线程
     */
    class MyThread extends Thread {
        /**
         * Tick counter: the loop runs for i from 0 to 1000, at most 1001 ticks of 500 ms each,
         * about 8.3 minutes, unless stopThread ends it first.
         */
        private int i = 0;

        public void stopThread() {
            // 1001 is one past the loop limit, and the loop also ends once interrupted, at its
            // next check. SystemClock.sleep keeps the interrupt, but that check can come up to
            // 500 ms later.
            i = 1001;
            MyThread.this.interrupt();
        }

        @Override
        public void run() {
            try {
                diandiandian = "";
                while (i <= 1000 && !isInterrupted()) {
                    // The remainder picks the text: i = 0, 1, 2, 3 gives "...", ".", "..", "...",
                    // so the dots cycle with a period of three ticks.
                    if (i % 3 == 0) {
                        diandiandian = "...";
                    } else if (i % 3 == 2) {
                        diandiandian = "..";
                    } else if (i % 3 == 1) {
                        diandiandian = ".";
                    }
                    // Only the code 1 is sent; the handler reads diandiandian when it runs, so a
                    // later write may already have replaced the value.
                    handler.sendEmptyMessage(1);
                    SystemClock.sleep(500);
                    i++;
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Reached when the loop ends by count or by interrupt, or after a caught Throwable.
            System.out.println("Myrun quit");
        }
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it binds to the main looper and may touch tvConnect, which showDialog sets.
     */
    @SuppressLint("HandlerLeak")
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
}
