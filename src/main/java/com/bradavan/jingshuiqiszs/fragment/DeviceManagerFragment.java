/*
 * Device list screen with a weather header and an endlessly looping image banner. `onCreate`
 * registers for online/offline pushes. The `@AfterViews` method `init` wires clicks, attaches the
 * adapter and starts `onRefresh`. `onRefresh` fetches the bound devices from the server, rewrites
 * the stored `Device` rows for the current user and updates per-MAC switch states. `loadDevices`
 * then reads the rows back into `deviceList`, the adapter and `App`. Each `onResume` requests the
 * weather again and `onPause` cancels that request. Tapping the add-device view asks for camera
 * permission before opening the scanner.
 */
package com.bradavan.jingshuiqiszs.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.dtcloud.push.DTIDeviceStateCallback;
import com.bradavan.dtcloud.push.DTIOperateCallback;
import com.bradavan.dtcloud.result.UserDevicesResult;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.activities.AddDeviceActivity_;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.bradavan.jingshuiqiszs.activities.CityActivity;
import com.bradavan.jingshuiqiszs.activities.DeviceScanActivity;
import com.bradavan.jingshuiqiszs.activities.LoginActivity_;
import com.bradavan.jingshuiqiszs.activities.MainActivity;
import com.bradavan.jingshuiqiszs.activities.MallActivity_;
import com.bradavan.jingshuiqiszs.adapter.DeviceManagerAdapter;
import com.bradavan.jingshuiqiszs.bean.WeatherBean;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.db.User;
import com.bradavan.jingshuiqiszs.device.DeviceInfo;
import com.bradavan.jingshuiqiszs.device.DeviceInfoManager;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.utils.Activitystack;
import com.bradavan.jingshuiqiszs.utils.Init;
import com.bradavan.pulldownlist.PullDownListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Description：    设备管理界面
 */
@EFragment(R.layout.fragment_device_manager)
public class DeviceManagerFragment extends BaseFragment implements PullDownListView.OnPullDownListener, DTIDeviceStateCallback, EasyPermissions.PermissionCallbacks
{

    /**
     * AndroidAnnotations fills these view fields from the layout; they are null until `init` runs.
     */
    @ViewById(R.id.deviceList)
    protected PullDownListView pdDeviceList;

    @ViewById(R.id.addDevice)
    protected View addDevice;

    @ViewById(R.id.viewpager)
    protected ViewPager viewpager;

    /**
     * One indicator dot for each of the six banner pictures; `onPageSelected` checks dot n for
     * pager item n.
     */
    @ViewById(R.id.rb_indicator_1)
    protected RadioButton rb1;
    @ViewById(R.id.rb_indicator_2)
    protected RadioButton rb2;
    @ViewById(R.id.rb_indicator_3)
    protected RadioButton rb3;
    @ViewById(R.id.rb_indicator_4)
    protected RadioButton rb4;
    @ViewById(R.id.rb_indicator_5)
    protected RadioButton rb5;
    @ViewById(R.id.rb_indicator_6)
    protected RadioButton rb6;
    @ViewById(R.id.rg)
    protected RadioGroup rg;
    @ViewById(R.id.iv_set)
    protected ImageView addDeviceIv;

    @ViewById(R.id.tv_title)
    protected TextView tv_title;

    @ViewById(R.id.tv_mall)
    protected TextView tvMall;

    @ViewById(R.id.empty)
    protected LinearLayout mVEmptyView;
    @ViewById(R.id.tv_chengshi)
    protected TextView tvchengshi;

    @ViewById(R.id.iv_nav_left)
    protected ImageView toolbar_icon;

    /**
     * Created on the first `loadDevices`, then cleared and refilled in place; the same list
     * instance goes to the adapter and to `App`.
     */
    List<Device> deviceList;
    DeviceManagerAdapter adapter;

    /**
     * Request code sent with the scanner activity start.
     */
    private static final int REQUEST_CODE = 1;  //扫描二维码
    /**
     * Camera permission request code; both permission callbacks act only when they receive it.
     */
    private static final int MY_PRESESSION = 100;  //相机权限

    @ViewById(R.id.tv_du)
    protected TextView tvdu;
    @ViewById(R.id.tv_pm)
    protected TextView tvpm;
    @ViewById(R.id.tv_kongqizhiliang)
    protected TextView tvkongqizhiliang;
    @ViewById(R.id.tv_tianqi)
    protected TextView tvtianqi;
    @ViewById(R.id.iv_tianqi)
    protected ImageView ivTianqi;
    /**
     * Hold the last successful weather reply. `chengshi` is also the city queried when
     * `Constants.city` is null; each reply overwrites it with the city the server returned.
     */
    public String tianqi;
    public String weatherImg;
    public String wendu;
    public String chengshi = "深圳";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Makes the cloud SDK call `onDeviceOnlineNotice`/`onDeviceOfflineNotice`; undone in
        // `onDestroy`.
        DeviceManager.registerDeviceStateCallback(this);
        //联网控制模式
        Constants.isDebug = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        //联网控制模式
        Constants.isDebug = false;
        // Weather is fetched on every resume, so a city chosen while the screen was hidden is
        // shown on return.
        network();
        // The adapter is null only before `init` has run; otherwise the rows are redrawn so device
        // state changed while paused shows up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // The weather request under way; onPause drops it and onResume asks again.
    private Subscription weatherSubscription;

    @Override
    public void onPause()
    {
        super.onPause();
        weatherSubscription.unsubscribe();
    }

    private void network() {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<WeatherBean> weatherBeanObservable = service.location(
                ParamsHelper.location(Constants.city == null ? chengshi:Constants.city));
        // `subscribeOn(io)` runs the request off the main thread; `observeOn(mainThread)` delivers
        // `onNext` where the views may be touched.
        weatherSubscription = weatherBeanObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<WeatherBean>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(WeatherBean weatherBean) {
                        // Only errcode 0 updates the header; any other code leaves every weather
                        // view unchanged.
                        if (weatherBean.getErrcode()==0) {
                            tianqi = weatherBean.getData().getWeather();
                            weatherImg = weatherBean.getData().getWeather_img();
                            wendu = weatherBean.getData().getTemperature();
                            chengshi = weatherBean.getData().getCity();
                            tvtianqi.setText(tianqi);
                            // Replaces the full-width tilde in a temperature range with an ASCII
                            // `~`.
                            tvdu.setText(wendu.replace("～","~"));
                            // The label shows the chosen city if there is one, otherwise the city
                            // the server answered with.
                            tvchengshi.setText(Constants.city == null ? chengshi:Constants.city);
                            Picasso.with(getActivity()).load(weatherImg).into(ivTianqi);
                            String aqi = weatherBean.getData().getAqi();
                            // Buckets: up to 50 is 优, 51–100 良好, 101–200 差, 201–300 极差. "85" shows
                            // 良好; values above 300, and text that is no number, match no branch and
                            // show as they are.
                            int i = aqi.matches("\\d+") ? Integer.parseInt(aqi) : Integer.MAX_VALUE;
                            if (i <= 50)
                                aqi = "优";
                            if (i > 50 && i <= 100)
                                aqi = "良好";
                            if (i > 100 && i <= 200)
                                aqi = "差";
                            if (i > 200 && i <= 300)
                                aqi = "极差";
                            tvkongqizhiliang.setText("空气质量:" + aqi);
                            tvpm.setText("PM2.5: " + weatherBean.getData().getPm2_5());
                        }

                    }
                });
    }


    @Override
    public void onDestroy()
    {
        DeviceManager.unregisterDeviceStateCallback(this);
        super.onDestroy();
    }

    @AfterViews
    protected void init()
    {
        //可以跳转到城市列表界面的控件
        tvchengshi.setOnClickListener(this);

        tv_title.setText(R.string.device_list);

        toolbar_icon.setImageResource(R.drawable.select_iv_nav_leftbar);
        toolbar_icon.setOnClickListener(this);
        addDeviceIv.setImageResource(R.drawable.select_iv_add);
        addDeviceIv.setVisibility(View.VISIBLE);
        addDeviceIv.setOnClickListener(this);
        addDevice.setOnClickListener(this);

        // The adapter outlives view recreation; a re-created view reuses it instead of building a
        // new one.
        if (adapter == null)
            adapter = new DeviceManagerAdapter((BaseActivity) getActivity());
        pdDeviceList.setAdapter(adapter);

        //跳转到商城
        tvMall.setOnClickListener(this);

        // Only pull-to-refresh is enabled, which is why `onLoadMore` has no body.
        pdDeviceList.setPullLoadEnable(false);
        pdDeviceList.setPullRefreshEnable(true);
        pdDeviceList.setOnPullDownListener(this);

        // Fetches the device list from the server as soon as the views are ready.
        onRefresh();

        MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
        viewpager.setAdapter(myPagerAdapter);
        // Starts on item 1, the first real picture, because item 0 is a copy of the last picture.
        viewpager.setCurrentItem(1);
        initListener();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Closes every swipe row the adapter holds so no row stays swiped open when the screen
        // returns; null holder slots are skipped.
        if (adapter != null && adapter.lvHolder.size() > 0)
        {
            for (int i = 0; i < adapter.lvHolder.size(); i++)
            {
                if (adapter.lvHolder.get(i) != null)
                {
                    adapter.lvHolder.get(i).swipeLayout.close();
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_nav_left:
                ((MainActivity) getActivity()).openMenu();
                break;

            case R.id.iv_set:
                // The top-bar add icon opens the add-device screen directly, with no permission
                // request.
                startAddDevice();
                break;
            case R.id.addDevice:
                // The answer comes back through `onPermissionsGranted` or `onPermissionsDenied`,
                // carrying `MY_PRESESSION`.
                EasyPermissions.requestPermissions(this, "扫描二维码需要相机权限", MY_PRESESSION, Manifest.permission.CAMERA);
                break;

            case R.id.tv_mall:
                MallActivity_.intent(this).start();
                break;
            case R.id.tv_chengshi:
                Intent intent = new Intent(getActivity(), CityActivity.class);
                getActivity().startActivity(intent);

                break;
            default:
                break;
        }
    }


    //打开添加设备界面
    private void startAddDevice()
    {
        Intent captureIntent = new Intent(getContext(), AddDeviceActivity_.class);
        startActivity(captureIntent);

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result on to EasyPermissions is what makes it call the two permission
        // callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // 刷新或者加载更多，都显示请求服务器的结果
    private void loadDevices()
    {
        // Reads from the local database, not the server, so it shows whatever `onRefresh` last
        // saved for this user.
        User user = App.getInstance().getCurrentUser();
        if (deviceList == null)
        {
            deviceList = new ArrayList<>();
        }
        List<Device> devices = Device.getDeviceByUid(user.uid);

        // 防止出现刷新成两次
        if (devices != null)
        {
            // When the query returns null the old contents stay, so the list is not emptied.
            deviceList.clear();
            deviceList.addAll(devices);
        }
        adapter.data(deviceList);
        adapter.notifyDataSetChanged();
        // The pull list shows `mVEmptyView` whenever the adapter has no rows.
        pdDeviceList.setEmptyView(mVEmptyView);
        App.getInstance().setDeviceList(deviceList);

        // Ends the pull-to-refresh animation started by the user or by `init`.
        pdDeviceList.stopRefresh();
    }

    // 从服务器加载设备列表， 一般用在初次插入， 删除后重新拉取
    @Override
    public void onRefresh()
    {
        //联网控制模式
        Constants.isDebug = false;
        DeviceManager.getBindDevices(new DTIOperateCallback<UserDevicesResult>()
        {
            @Override
            public void onSuccess(UserDevicesResult data, int code)
            {
                String uid = App.getInstance().getCurrentUser().uid;
                int errcode = data.getErrcode();
                if (errcode == 0)
                {
                    List<UserDevicesResult.DataBean> devices = data.getData();
                    // All stored rows for this user are deleted before the server list is written
                    // back. A device unbound elsewhere therefore disappears locally.
                    Device.deleteDevices(uid);

                    for (UserDevicesResult.DataBean bindingDevice : devices)
                    {

                        String mac = bindingDevice.getMac();
                        Device device = Device.getDeviceByMac(uid, mac);
                        if (device == null)
                        {
                            device = new Device();
                        }
                        device.mac = mac;
                        device.deviceName = bindingDevice.getName();
                        device.bind = 2;
                        device.uid = uid;
                        try
                        {
                            // If the type text is not a number, the device keeps the type it
                            // already had.
                            device.type = Integer.parseInt(bindingDevice.getType());
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }
                        device.deviceId = bindingDevice.getDevice_id();
                        device.dataId = bindingDevice.getId();
                        device.save();

                        // In-memory state is kept per MAC; an entry is created the first time a
                        // MAC is seen so the switch state has somewhere to go.
                        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(mac);
                        if (deviceInfo == null)
                        {
                            deviceInfo = new DeviceInfo();
                            deviceInfo.setMac(mac);
                            DeviceInfoManager.getInstance().putDeviceInfo(mac, deviceInfo);
                        }

                        try
                        {
                            // A switch value that is not a number leaves the previously known
                            // switch state in place.
                            deviceInfo.setSwitchState(Integer.parseInt(bindingDevice.getSwitchX()));
                        } catch (NumberFormatException e)
                        {
                            e.printStackTrace();
                        }

                    }

                } else if (errcode == 400011)//没有绑定过设备,清空数据库
                {
                    Device.deleteDevices(uid);
                }
                // Reached for every errcode. For codes other than 0 and 400011 the database is
                // untouched, and the list shows the devices stored before.
                loadDevices();
            }

            @Override
            public void onFail(Object data, int errorCode, String message)
            {
                MyToast.showToas(data.toString());
                // On this code the login screen is opened, every other activity is finished, the
                // stored user's type is set to 2 and the current device is cleared. The device
                // list is not reloaded on any failure.
                if (errorCode == 400006)//登录失败
                {
                    startActivity(new Intent(getActivity(), LoginActivity_.class));
                    Activitystack.finishOther(LoginActivity_.class.getSimpleName());
                    User currentUser = App.getInstance().getCurrentUser();
                    currentUser.type = 2;
                    currentUser.save();
                    App.getInstance().setCurrentDevice(null);
                }
            }
        });
    }

    /**
     * Never triggered, because load-more is switched off in `init`.
     */
    @Override
    public void onLoadMore()
    {
    }


    @Override
    public void onDeviceOnlineNotice(DTDeviceState dtDeviceState)
    {
        // Online and offline pushes are handled the same way: the list is redrawn.
        deviceOnlineUpdate();
    }

    @Override
    public void onDeviceOfflineNotice(DTDeviceState dtDeviceState)
    {
        deviceOnlineUpdate();
    }

    private void deviceOnlineUpdate()
    {
        // The redraw is posted to the UI thread because the push callbacks are not assumed to
        // arrive on it. Nothing is posted while the activity is finishing.
        if (!getActivity().isFinishing())
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    adapter.notifyDataSetChanged();
                }
            });
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms)
    {
        // Only the camera request opens the scanner, started for a result tagged `REQUEST_CODE`.
        if (requestCode == MY_PRESESSION)
        {//有相机权限之后开启扫描二维码界面
            Intent captureIntent = new Intent(getContext(), DeviceScanActivity.class);
            startActivityForResult(captureIntent, REQUEST_CODE);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        if (requestCode == MY_PRESESSION) {
            Init.showToast("请求相机权限失败");
        }
    }
    /**
     * Six banner pictures; the pager holds eight items, with a copy of the last picture in front
     * and a copy of the first at the end.
     */
    private int[] mPic = {R.mipmap.home01, R.mipmap.home02, R.mipmap.home03, R.mipmap.home04, R.mipmap.home05, R.mipmap.home06};
    //监听viewpager变化
    private void initListener() {

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 因为有了2个假的图片，造成ImageView比viewpager的索引多了1个，造成实际是position=1时，其实是指向索引为0的图片，所以在这里当position=1时，指向的是索引为0的点。。
                switch (position) {
                    case 1:
                        rb1.setChecked(true);
                        break;
                    case 2:
                        rb2.setChecked(true);
                        break;
                    case 3:
                        rb3.setChecked(true);
                        break;
                    case 4:
                        rb4.setChecked(true);
                        break;
                    case 5:
                        rb5.setChecked(true);
                        break;
                    case 6:
                        rb6.setChecked(true);
                        break;
                    // Items 0 and 7 are the copies; they change no dot, and
                    // `onPageScrollStateChanged` moves off them once scrolling stops.
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // The jump happens only when scrolling has settled. Landing on item 0 jumps
                // without animation to item 6, the real last picture; landing on item 7 jumps to
                // item 1. This makes the banner appear to loop.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (viewpager.getCurrentItem() == 0) {
                        // 如果当前的item为图片数组的头部一张，也就是最后一张图片时，索引值为实际的数组长度
                        viewpager.setCurrentItem(mPic.length, false); // 取消动画效果
                    } else if (viewpager.getCurrentItem() == mPic.length + 1) {
                        // 如果当前的item为图片数组的尾部一张，也就是第一张图片时，索引值始终为1
                        viewpager.setCurrentItem(1, false);
                    }
                }
            }
        });

    }

    class MyPagerAdapter extends PagerAdapter {
        // PagerAdapter的item总数
        @Override
        public int getCount() {
            return mPic.length + 2; // mPic.length + 2为什么要加2？ 答：图片所在的ImageView长度比图片数组多了2个。
        }

        //判断返回的对象和view是否指向同一个对象
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The `ImageView` returned by `instantiateItem` is itself the key object, so the page
            // and its key are the same reference.
            return view == object;
        }

        //在适配器中销毁一个对象
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that `instantiateItem` added for this position.
            container.removeView((View) object);

        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a pager item to a picture index: item 0 → 5, item 7 → 0, any other item n → n−1
            // (for example, item 3 shows index 2).
            int i = 0;
            if(position==0)
            {
                i = mPic.length-1;
            }else if(position == getCount()-1)
            {
                i=0;
            }else
            {
                i=position-1;
            }
            // A new `ImageView` is built for each item, added to the container and returned as the
            // key.
            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(mPic[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv);
            return iv;
        }
    }
}
