/*
 * Application object for the whole process: onCreate starts the database, toast, push,
 * crash-report and device-cloud libraries, then loads the stored user into memory. After that it
 * serves as a shared store reached through getInstance, holding the current user, the device list,
 * the current device and a cached lease-rules result. postUserBalance and postLeaseList run their
 * requests on the RxJava io scheduler and hand successful results to caller callbacks on the
 * Android main thread, while server errors become toasts. getInstance returns null until onCreate
 * sets the static reference, so any code that calls it, initCurrentUser included, must run after
 * that point.
 */
package com.bradavan.jingshuiqiszs;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.activeandroid.ActiveAndroid;
import com.bradavan.dtcloud.DtCloudManager;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.business.RollerSkatesPrefs_;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;
import com.bradavan.jingshuiqiszs.result.UserBalanceResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.Init;
import com.bradavan.jingshuiqiszs.utils.UiThreadAndContext;
import com.bradavan.jingshuiqiszs.weather.DBManager;
import com.facebook.stetho.Stetho;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@EApplication
public class App extends MultiDexApplication {

    /**
     * Process-wide counter shared through the class, starting at 0 each time the process starts.
     */
    public static int newMessageCount = 0;

    @Pref
    RollerSkatesPrefs_ prefs;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files into the class loader before onCreate, so classes outside
        // the main dex can be found once startup code runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The manager is kept in dbHelper for the life of the process, and openDatabase runs
        // before every other startup step in this method.
        dbHelper = new DBManager(this);
        dbHelper.openDatabase();
        // The new object is not kept, so this constructor, like those of Init and
        // UiThreadAndContext below, is called only for what it does with the context passed in.
        new MyToast(this);
        // ActiveAndroid is set up before initCurrentUser reads the saved user, which happens later
        // in this method.
        ActiveAndroid.initialize(this);

        // Enables Stetho's default dumpapp plugins and its default WebKit inspector modules.
        Stetho.initialize(Stetho.newInitializerBuilder(this)
                .enableDumpapp(Stetho.defaultDumperPluginsProvider(this))
                .enableWebKitInspector(Stetho.defaultInspectorModulesProvider(this))
                .build());
        // Must be set before initCurrentUser, which reaches this object through getInstance rather
        // than through this.
        app = this;
        new Init(this);
        new UiThreadAndContext(this);
        initDtCloud();
        initCurrentUser();

        //jpush
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The registration ID returned here is not stored.
        JPushInterface.getRegistrationID(this);

        // The final false is Bugly's debug flag, so the crash reporter starts in non-debug mode.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private static final String TAG = "App";
    private static App app;

    /**
     * Returns null before onCreate reaches the assignment of app.
     */
    public static App getInstance() {
        return app;
    }

    /**
     * All settings are applied before init is called; the callback only prints the outcome, and
     * nothing else waits for it.
     */
    private void initDtCloud() {
        DtCloudManager.setDebug(true);
        DtCloudManager.setAppInfo(Constants.PRODUCT_ID, Constants.AES_KEY, Constants.SIGN_EXTRA);
        DtCloudManager.setTestEnvironment(false);
        DtCloudManager.init(this, new DTIOperateCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                System.out.println("初始化成功");
            }

            @Override
            public void onFail(Object errmsg, int errcode, String info) {
                System.out.println("初始化错误：" + errmsg + ",errcode=" + errcode);
            }
        });
    }

    /**
     * 添加个人信息
     */
    private User currentUser = null;

    /**
     * The local variable shadows the field, so the value reaches the field only through
     * setCurrentUser; whatever User.getCurrentUser returns, null included, becomes the in-memory
     * current user.
     */
    private void initCurrentUser() {
        User currentUser = User.getCurrentUser();
        App.getInstance().setCurrentUser(currentUser);

    }

    /**
     * Null before onCreate loads the user and after signOut clears it.
     */
    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * 用来作为统一的设配列表的获取和使用
     */
    private List<Device> deviceList;

    /**
     * Creates an empty list on first use, so callers never get null, even after
     * setDeviceList(null).
     */
    public List<Device> getDeviceList() {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        return deviceList;
    }

    /**
     * Keeps the passed list itself, so later changes the caller makes to it show through
     * getDeviceList.
     */
    public void setDeviceList(List<Device> deviceList) {
        this.deviceList = deviceList;
    }

    /**
     * Appends without checking whether an equal device is already in the list.
     */
    public void addDeviceList(Device device) {
        if (deviceList == null) {
            deviceList = new ArrayList<>();
        }
        deviceList.add(device);
    }

    /**
     * Read by postLeaseList to get the device ID for its request.
     */
    private Device currentDevice;


    public Device getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(Device currentDevice) {
        this.currentDevice = currentDevice;
    }


    /**
     * 判断是否读取过余额
     */
    private String userBalance = "-1";

    public String getUserBalance() {
        return userBalance;
    }

    public boolean hasGetedBalance() {
        return !"-1".equals(userBalance);
    }

    public void resetUserBalance() {
        userBalance = "-1";
    }

    /**
     * Each call sends a fresh request and caches nothing. The observer is called on the main
     * thread only when errcode is 0. A nonzero errcode shows errmsg as a toast, and a network or
     * parse failure is only logged, so in those cases the observer is never called. A null
     * observer is allowed.
     */
    public void postUserBalance(UserBalanceObserver userBalanceObserver) {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);

        Observable<UserBalanceResult> baseResultObservable = service.getUserBalance(ParamsHelper.buildGetUserBalanceParams());
        // subscribeOn applies to the request wherever it sits in the chain, so the call runs on
        // the io scheduler while results are delivered on the main thread.
        baseResultObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<UserBalanceResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e.toString());
                        Log.d(TAG, "onError: ------" + e.toString());
                    }

                    @Override
                    public void onNext(UserBalanceResult baseResult) {
                        if (baseResult.errcode == 0) {
                            Log.d(TAG, "onNext: ------" + baseResult.data.surplus);
                            if (userBalanceObserver != null)
                                userBalanceObserver.onUserBalance(baseResult);
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }
                    }
                });
    }


    /**
     * Implemented by callers of postUserBalance; it is invoked on the main thread with a result
     * whose errcode is 0.
     */
    public interface UserBalanceObserver {
        void onUserBalance(UserBalanceResult baseResult);
    }

    /**
     * Set by the first successful lease-rules response and kept for the life of the process;
     * nothing in this class clears it.
     */
    LeaseRulesResult mLeaseRuleResult;

    /**
     * Requires a current user: with none, the field access below throws NullPointerException. The
     * user is saved with type 2 before the in-memory reference is cleared; then the login screen
     * opens and Activitystack finishes every tracked screen except that one.
     */
    public void signOut() {
        User currentUser = App.getInstance().getCurrentUser();
        currentUser.type = 2;
        currentUser.save();
        App.getInstance().setCurrentUser(null);

        Intent intent = new Intent(this, LoginActivity_.class);
        // FLAG_ACTIVITY_NEW_TASK is required because this starts an activity from the application
        // context rather than from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        Activitystack.finishOther(LoginActivity_.class.getSimpleName());
    }

    /**
     * With a cached result, the observer runs at once on the caller's thread and no request is
     * made. Otherwise a current device is required, since its deviceId is read without a null
     * check. A success with errcode 0 is cached and delivered on the main thread, a nonzero
     * errcode shows errmsg, and a failed call shows the net_error text. Two calls made before the
     * first response each send a request, and the later success overwrites the cache.
     */
    public void postLeaseList(LeaseListObServer leaseListObserver) {
        if (mLeaseRuleResult != null) {
            if (leaseListObserver != null)
                leaseListObserver.onLeaseList(mLeaseRuleResult);
        } else {
            WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);


            Device device = App.getInstance().getCurrentDevice();

            Observable<LeaseRulesResult> renewalList = service.getRenewalList(ParamsHelper.buildGetLeaseListParams(device.deviceId, String.valueOf(Constants.ENTERPRISE_ID)));
            renewalList.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<LeaseRulesResult>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            MyToast.showToas(getResources().getString(R.string.net_error));
                        }

                        @Override
                        public void onNext(LeaseRulesResult baseResult) {
                            if (baseResult.errcode == 0) {
                                mLeaseRuleResult = baseResult;
                                if (leaseListObserver != null)
                                    leaseListObserver.onLeaseList(baseResult);
                            } else {
                                MyToast.showToas(baseResult.errmsg);
                            }
                        }
                    });
        }
    }

    /**
     * Receives lease rules either straight from the cache or on the main thread after a successful
     * request.
     */
    public interface LeaseListObServer {
        void onLeaseList(LeaseRulesResult baseResult);
    }

    private DBManager dbHelper;
}
