/*
 * Screen that sends Wi-Fi credentials to a device so it can join the network, then records the
 * paired device for the current user. It shows the phone's current SSID, refreshed on each
 * network-state broadcast, and fills in a password remembered per SSID in a JSON object stored in
 * preferences. The connect button checks both fields, saves the password, shows a non-cancelable
 * dialog whose dots a worker thread animates through the main-thread handler, and starts
 * DeviceManager's matching. On success it opens the new device's info screen, or returns to the
 * main screen if a device with the same MAC is already saved for this user; on failure it shows
 * the retry panel.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.net.NetworkStateObserver;
import com.bradavan.dtcloud.push.DTConnectedDevice;
import com.bradavan.dtcloud.push.DTIDeviceConnectCallback;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.StringUtils;
import com.bradavan.jingshuiqiszs.utils.WifiUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONObject;

/**
 * 配置设备
 */
@EActivity(R.layout.activity_adddevice)
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener, NetworkStateObserver {

    @ViewById(R.id.iv_nav_left)
    ImageView toolbar_icon;
    @ViewById(R.id.tv_title)
    TextView tv_title;

    @ViewById(R.id.iv_wifi)
    ImageView ivWifi;
    @ViewById(R.id.tv_device)
    TextView tvDevice;
    @ViewById(R.id.et_password)
    EditText etPassword;
    @ViewById(R.id.iv_password_hint)
    ImageView ivPasswordHint;
    @ViewById(R.id.btn_connect_device)
    Button btnConnectDevice;
    @ViewById(R.id.ll_not_connect)
    LinearLayout llNotConnect;
    @ViewById(R.id.btn_again_connect)
    Button btnAgainConnect;
    @ViewById(R.id.rootview)
    View rootview;
    /**
     * True while the password is masked; each tap on the eye icon flips it.
     */
    private boolean passwordIsHint = true;
    @Pref
    RollerSkatesPrefs_ prefs;
    @ViewById(R.id.connect_error)
    View viewConnectError;

    /**
     * Registered here and removed in onDestroy, so network broadcasts reach onNetworkStateReceive
     * only while the screen exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DtCloudManager.addNetworkStateObserver(this);
    }

    @Override
    protected void onDestroy() {
        DtCloudManager.removeNetworkStateObserver(this);
        // Stops any matching still running, so its callbacks do not arrive after the screen
        // closes, and closes its dialog, which those callbacks would have closed.
        DeviceManager.stopDeviceMatchingNetwork();
        // closeDialog calls cancel on dialog without a null check, so it is called here only once
        // a dialog has been shown.
        if (dialog != null) {
            closeDialog();
        }
        super.onDestroy();
    }

    /**
     * Runs after the views are bound. Every listener is this activity, which dispatches by view ID
     * in onClick.
     */
    @AfterViews
    void setcontent() {
        tv_title.setText(R.string.add_divice);
        rootview.setOnClickListener(this);
        toolbar_icon.setOnClickListener(this);
        ivWifi.setOnClickListener(this);
        ivPasswordHint.setOnClickListener(this);
        btnConnectDevice.setOnClickListener(this);
        btnAgainConnect.setOnClickListener(this);
        initWifi();
    }

    /**
     * The SSID is shown only when WifiUtils reports one and Wi-Fi is connected; otherwise the
     * device field is cleared.
     */
    private void initWifi() {
        String ssid = WifiUtils.getWifiSSID(this);
        boolean isWifi = WifiUtils.isWifiConnected(this);
        if (ssid != null && isWifi) {
            tvDevice.setText(ssid);
            getPassword(ssid);
        } else {
            tvDevice.setText(null);
        }
    }

    /**
     * Looks the SSID up in the stored JSON object. A null, empty or invalid stored string, or an
     * SSID with no entry, throws inside the try and leaves password null, so the field is cleared.
     */
    private void getPassword(String ssid) {
        String passwordsStr = prefs.wifiPassword().get();

        String password = null;
        try {
            final JSONObject jsonObject = new JSONObject(passwordsStr);
            password = jsonObject.getString(ssid);
        } catch (Throwable t) {

        }
        etPassword.setText(password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rootview:
                closeKeyboard(v);
                break;
            case R.id.iv_password_hint:
                // A PasswordTransformationMethod masks the text and a null method shows it plain;
                // the icon is swapped to match.
                passwordIsHint = !passwordIsHint;
                if (passwordIsHint) {
                    etPassword.setTransformationMethod(new PasswordTransformationMethod());
                    ivPasswordHint.setImageResource(R.mipmap.icon_biyan);
                } else {
                    etPassword.setTransformationMethod(null);
                    ivPasswordHint.setImageResource(R.mipmap.icon_baojing);
                }
                break;
            case R.id.btn_connect_device:
                connectDevice();
                break;
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.btn_again_connect:
                // Hides the error panel and brings back the input form so the user can try again.
                viewConnectError.setVisibility(View.GONE);
                llNotConnect.setVisibility(View.VISIBLE);
                break;
        }
    }

    void closeKeyboard(View v) {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the tapped view's window token, so a tap on the root view hides the keyboard for
        // this window.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Hold the last non-empty values read from the fields; connectDevice checks them before
     * pairing.
     */
    private String password, ssid;

    /**
     * Stores the trimmed text only when it is non-empty; an empty field leaves the previous value
     * in place.
     */
    public void getPassword() {
        String str = etPassword.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            password = str;
        }
    }

    /**
     * Follows the same rule as getPassword: an empty SSID field leaves ssid unchanged.
     */
    public void getSsid() {
        String str = tvDevice.getText().toString().trim();
        if (!TextUtils.isEmpty(str)) {
            ssid = str;
        }
    }

    /**
     * The SSID is checked before the password, so if both are missing only the Wi-Fi message
     * appears. The password is saved before matching starts, so it is remembered even when pairing
     * fails.
     */
    private void connectDevice() {
        getPassword();
        getSsid();
        if (TextUtils.isEmpty(ssid)) {
            Toast.makeText(this,getResources().getString(R.string.connection_wifi),Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.input_wifi_password_please, Toast.LENGTH_SHORT).show();
        } else {
            rememberPassword(ssid, password);
            showDialog();
            startDeviceMatchingNetwork();
        }
    }

    /**
     * 开始配置
     */
    private void startDeviceMatchingNetwork() {
        // Both callbacks close the dialog first. onFail then shows errmsg and calls connectError,
        // which also calls closeDialog before swapping in the error panel.
        DeviceManager.startDeviceMatchingNetwork(this, 3,
                Constants.DEVICE_TYPE_ID, Constants.DEVICE_NAME,
                ssid, password, new DTIDeviceConnectCallback() {

                    @Override
                    public void onSuccess(DTConnectedDevice connectedDevice) {
                        closeDialog();
                        connectSuccess(connectedDevice, Constants.DEVICE_NAME);

                    }

                    @Override
                    public void onFail(int errcode, String errmsg) {
                        Log.d(TAG, "onFail errcode = " + errcode);
                        closeDialog();
                        MyToast.showToas(errmsg);
                        connectError();
                    }

                });
    }


    /**
     * Requires a current user, whose uid scopes the MAC lookup. If a device is already saved with
     * this MAC, the user only gets a toast, and then this screen and every tracked screen except
     * MainActivity are finished. Otherwise the new Device is added to App's list and made current
     * before its fields are set; the list holds the same object, so it sees those fields. The
     * record is saved before DeviceInfoActivity opens with type 1.
     */
    private void connectSuccess(DTConnectedDevice connectedDevice, String deviceName) {
        User currentUser = App.getInstance().getCurrentUser();
        Device deviceByMac = Device.getDeviceByMac(currentUser.uid, connectedDevice.getMac());
        if (deviceByMac != null) {
            MyToast.showToas("设备已存在！");
            finish();
            Activitystack.finishOther(MainActivity_.class.getSimpleName());
        } else {
            Device newDevice = new Device();
            newDevice.deviceName = deviceName;
            App.getInstance().addDeviceList(newDevice);
            App.getInstance().setCurrentDevice(newDevice);
            newDevice.dataId = connectedDevice.getDataId();
            newDevice.uid = currentUser.uid;
            newDevice.mac = connectedDevice.getMac();
            newDevice.deviceId = connectedDevice.getDeviceId();
            newDevice.save();
            DeviceInfoActivity_.intent(this).extra("type", 1).start();
            finish();
        }
    }

    /**
     * Passwords are stored as one JSON object keyed by SSID, and an empty stored string starts a
     * new object. For example, with {"Home":"a"} stored, saving Office with b gives
     * {"Home":"a","Office":"b"}, while saving Home with c replaces its entry. On a parse failure
     * the stack trace is printed and nothing is written.
     */
    private void rememberPassword(String ssid, String password) {
        String passwordsStr = prefs.wifiPassword().get();
        try {
            JSONObject newPasswordJson;
            if (StringUtils.isEmpty(passwordsStr)) {
                newPasswordJson = new JSONObject();
            } else {
                newPasswordJson = new JSONObject(passwordsStr);
            }

            if (newPasswordJson.has(ssid)) {
                newPasswordJson.remove(ssid);
            }
            newPasswordJson.put(ssid, password);
            prefs.wifiPassword().put(newPasswordJson.toString());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }


    private Dialog dialog;
    private TextView tvConnect;

    /**
     * Each call builds a new non-cancelable dialog, so neither back nor an outside touch can close
     * it during matching; only closeDialog does. tvConnect is replaced with the new dialog's text
     * view before the dot thread starts.
     */
    public void showDialog() {
        final View view = View.inflate(this, R.layout.dialog_bg_textview, null);
        tvConnect = (TextView) view.findViewById(R.id.tv_connect);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        setTvConnectText();
    }

    /**
     * Stopping and dropping the thread lets the next setTvConnectText create a new one, since a
     * Thread object cannot be started twice.
     */
    private void closeDialog() {
        dialog.cancel();
        if (thread != null)
            thread.stopThread();
        thread = null;
    }

    /**
     * Hides the input form and shows the error panel, whose retry button reverses this in onClick.
     */
    public void connectError() {
        closeDialog();
        llNotConnect.setVisibility(View.GONE);
        viewConnectError.setVisibility(View.VISIBLE);
    }

    /**
     * Dot text that MyThread sets before each message and the handler reads on the main thread.
     */
    private String diandiandian;


    /**
     * The handler acts only on CONNECT_ERROR, which MyThread sends for every dot update.
     */
    private static final int CONNECT_SUCCEED = 0;//连接成功
    private static final int CONNECT_ERROR = 1;//连接失败
    /**
     * Created without a Looper while the activity is constructed on the main thread, so it is
     * bound to the main looper and can touch tvConnect.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CONNECT_ERROR:
                    tvConnect.setText(diandiandian);
                    break;
            }
        }

    };

    private MyThread thread;

    /**
     * A thread that has already started would throw IllegalThreadStateException here; closeDialog
     * sets thread to null so each dialog gets a fresh one.
     */
    public void setTvConnectText() {
        if (thread == null)
            thread = new MyThread();
        thread.start();
    }

    @Override
    public void onNetworkStateReceive(Context context, Intent intent) {
        initWifi();
    }

    /**
     * Cycles the dot text every 500 ms: i values of 0, 1, 2 and 3 give "...", ".", ".." and "...",
     * and so on. The loop ends once i passes 1000, after about 1001 updates or roughly 500
     * seconds, or sooner through stopThread.
     */
    class MyThread extends Thread {
        private int i = 0;

        public void stopThread() {
            // Pushing i past 1000, or the interrupt, ends the loop at its next check.
            // SystemClock.sleep keeps the interrupt but is not cut short, so that can take up to
            // 500 ms.
            i = 1001;
            this.interrupt();
        }

        @Override
        public void run() {
            try {
                diandiandian = "";
                while (i <= 1000 && !isInterrupted()) {
                    if (i % 3 == 0) {
                        diandiandian = "...";
                    } else if (i % 3 == 2) {
                        diandiandian = "..";
                    } else if (i % 3 == 1) {
                        diandiandian = ".";
                    }

                    // Each update posts a message so that the text view is changed on the main
                    // thread, not on this one.
                    handler.sendEmptyMessage(CONNECT_ERROR);
                    SystemClock.sleep(500);
                    i++;
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
            System.out.println("Myrun quit");
        }
    }
}
