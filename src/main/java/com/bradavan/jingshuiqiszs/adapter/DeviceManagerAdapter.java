/*
 * Adapter behind the device list. Each row shows the device's name and whether the cloud reports
 * it online. A tap makes that device current in App and asks the server which page it should open.
 * Rows are reused through a ViewHolder stored in the view's tag, and every newly inflated holder
 * is also kept in lvHolder. The server's answer chooses one of three screens: the lease plans for
 * a leased device with nothing left, or one of two purifier pages by page_id.
 */
package com.bradavan.jingshuiqiszs.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavan.dtcloud.DeviceManager;
import com.bradavan.dtcloud.push.DTDeviceState;
import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.activities.BaseActivity;
import com.bradavan.jingshuiqiszs.activities.SelectLeaseActivity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifier2Activity_;
import com.bradavan.jingshuiqiszs.activities.WaterPurifierActivity_;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.result.DeviceCheckedPageData;
import com.bradavan.jingshuiqiszs.result.DeviceCheckedPageResult;
import com.bradavan.jingshuiqiszs.result.LeaseRulesResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.bradavan.jingshuiqiszs.view.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设备列表：每行显示设备名称和在线状态，点击进入该设备的主页。
 */
public class DeviceManagerAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, look up strings and start the next screen.
     */
    private BaseActivity activity;
    private List<Device> devices = new ArrayList<>();
    /**
     * Every row holder created, so the list's owner can close open rows.
     */
    public List<ViewHolder> lvHolder = new ArrayList<>();

    public DeviceManagerAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * This only swaps the list reference and does not refresh the view, so the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void data(List<Device> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the view shows nothing instead of failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Device getItem(int position) {
        // The position is assumed to be within 0 and getCount()-1; there is no bounds check.
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a fresh row, so a holder is built and tagged; a recycled row
        // gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_device_manager, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            // Holders are added only when a row is inflated, so lvHolder grows with the number of
            // row views created, not with the number of devices.
            lvHolder.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Device device = getItem(position);
        holder.tvDeviceName.setText(device.deviceName);
        // An unknown mac has no state and counts as offline.
        DTDeviceState state = DeviceManager.getDevicesState(device.mac);
        holder.tvDeviceState.setText(state != null && state.isOnline() ? R.string.device_online : R.string.device_offline);
        // The listener is replaced on every bind, so a recycled row always opens the device now
        // shown in it, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current device is set before the request, since the page opened afterwards
                // takes its device from App.
                App.getInstance().setCurrentDevice(device);
                openDevicePage(device);
            }
        });
        return convertView;
    }

    /**
     * Asks the server which page the device uses; a leased device with nothing left goes to the
     * lease plans instead.
     */
    private void openDevicePage(Device device) {
        WaterCleanService service = ServiceGenerator.createService(WaterCleanService.class);
        Observable<DeviceCheckedPageResult> checkedPage = service.getDeviceCheckedPage(ParamsHelper.buildCheckedPageParams(device.deviceId));
        checkedPage.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceCheckedPageResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(activity.getString(R.string.net_error));
                    }

                    @Override
                    public void onNext(DeviceCheckedPageResult result) {
                        // A nonzero errcode shows the server's message and opens no page.
                        if (result.errcode != 0) {
                            MyToast.showToas(result.errmsg);
                            return;
                        }
                        final DeviceCheckedPageData data = result.data;
                        // A lease with an empty or "0" surplus goes to the plans. For example,
                        // is_lease 1 with surplus "0" fetches the lease list, while is_lease 1
                        // with surplus "30" falls through to the page_id check. A non-lease device
                        // always takes the page_id path.
                        if (data.is_lease == 1 && (TextUtils.isEmpty(data.surplus) || "0".equals(data.surplus))) {
                            App.getInstance().postLeaseList(new App.LeaseListObServer() {
                                @Override
                                public void onLeaseList(LeaseRulesResult baseResult) {
                                    Intent intent = new Intent(activity, SelectLeaseActivity_.class);
                                    intent.putExtra(Constants.LEASE_TYPE, data.type);
                                    // The plan type from the page data and the whole fetched lease
                                    // result are both passed to the plan screen as extras.
                                    intent.putExtra(Constants.LEASE_LIST, baseResult);
                                    activity.startActivity(intent);
                                }
                            });
                        } else if (data.page_id == 1) {
                            // page_id 1 selects this purifier page; any other value, 2 or
                            // otherwise, opens WaterPurifier2Activity_.
                            WaterPurifierActivity_.intent(activity).start();
                        } else {
                            WaterPurifier2Activity_.intent(activity).start();
                        }
                    }
                });
    }

    public static class ViewHolder {
        public SwipeLayout swipeLayout;
        TextView tvDeviceName;
        TextView tvDeviceState;

        ViewHolder(View view) {
            // The cast requires the root of item_device_manager to be a SwipeLayout; the field is
            // public so the list's owner can close rows through lvHolder.
            swipeLayout = (SwipeLayout) view;
            tvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
            tvDeviceState = (TextView) view.findViewById(R.id.tv_device_state);
        }
    }
}
