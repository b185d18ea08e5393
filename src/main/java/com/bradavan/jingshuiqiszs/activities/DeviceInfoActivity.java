/*
 * Loads and saves the install address of the device that App holds as current. It runs one request
 * to fill the five fields, then a second, separate request when Save is tapped. Both go through
 * the Retrofit service, run on the io scheduler and deliver their result on the main thread, where
 * the views are touched. A server error shows the server's own message. A transport failure shows
 * a generic network error. A successful save closes the screen.
 */
package com.bradavan.jingshuiqiszs.activities;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.App;
import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.db.Device;
import com.bradavan.jingshuiqiszs.result.BaseResult;
import com.bradavan.jingshuiqiszs.result.DeviceAddress;
import com.bradavan.jingshuiqiszs.result.DeviceAddressResult;
import com.bradavan.jingshuiqiszs.retrofit.ParamsHelper;
import com.bradavan.jingshuiqiszs.retrofit.ServiceGenerator;
import com.bradavan.jingshuiqiszs.retrofit.WaterCleanService;
import com.bradavan.jingshuiqiszs.toast.MyToast;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 设备地址
 * Shows and saves the current device's install address. Extra "type" 1 means the device was just
 * added; without it the screen edits the address already kept on the server.
 */
@EActivity(R.layout.activity_device_info)
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.iv_nav_left)
    ImageView ivBack;
    @ViewById(R.id.tv_title)
    TextView tvTitle;
    @ViewById(R.id.tv_save)
    TextView tvSave;
    @ViewById(R.id.et_province)
    EditText etProvince;
    @ViewById(R.id.et_city)
    EditText etCity;
    @ViewById(R.id.et_district)
    EditText etDistrict;
    @ViewById(R.id.et_address)
    EditText etAddress;
    @ViewById(R.id.et_contact_number)
    EditText etContactNumber;

    /**
     * With no "type" extra this int stays 0, which selects the ordinary title; only 1 picks the
     * new-device title.
     */
    @Extra("type")
    int type;

    @AfterViews
    void setcontent() {
        tvTitle.setText(type == 1 ? R.string.device_info_new_title : R.string.device_info_title);
        // The Save label sits in the shared title bar and is hidden by default, so this screen
        // makes it visible and sets its text.
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setText(R.string.address_save);
        ivBack.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        // The fetch starts as soon as the views are bound, so the fields may fill in a moment
        // after the screen appears.
        getAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_nav_left:
                finish();
                break;
            case R.id.tv_save:
                saveAddress();
                break;
        }
    }

    /**
     * Fills the fields with the address the server keeps for the current device. A device with no
     * address yet leaves them empty.
     */
    private void getAddress() {
        // The screen expects a current device to be set before it opens; its deviceId keys both
        // the fetch and the save.
        Device device = App.getInstance().getCurrentDevice();
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        Observable<DeviceAddressResult> result = waterCleanService.getDeviceAddress(ParamsHelper.buildGetDeviceAddressParams(device.deviceId));
        result.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<DeviceAddressResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network failure the fields stay as they were, empty or as typed,
                        // and the user can still fill them in and save.
                        MyToast.showToas(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onNext(DeviceAddressResult addressResult) {
                        // A nonzero errcode means the server refused the request, so its errmsg is
                        // shown and the fields are left untouched.
                        if (addressResult.errcode != 0) {
                            MyToast.showToas(addressResult.errmsg);
                        } else if (addressResult.data != null) {
                            // Each field is set from the server's value as it comes, so a null
                            // part of the address shows as an empty field.
                            etProvince.setText(addressResult.data.province);
                            etCity.setText(addressResult.data.city);
                            etDistrict.setText(addressResult.data.district);
                            etAddress.setText(addressResult.data.address);
                            etContactNumber.setText(addressResult.data.contact_number);
                        }
                    }
                });
    }

    /**
     * Every field is trimmed and required. errcode 0 shows a toast and closes the screen.
     */
    private void saveAddress() {
        DeviceAddress address = new DeviceAddress();
        // Each value is trimmed before the check, so a field holding only spaces, such as "  ",
        // counts as empty.
        address.province = etProvince.getText().toString().trim();
        address.city = etCity.getText().toString().trim();
        address.district = etDistrict.getText().toString().trim();
        address.address = etAddress.getText().toString().trim();
        address.contact_number = etContactNumber.getText().toString().trim();
        // The check runs before any request, so an incomplete address never reaches the server;
        // one blank field out of five is enough to stop the save.
        if (TextUtils.isEmpty(address.province) || TextUtils.isEmpty(address.city) || TextUtils.isEmpty(address.district)
                || TextUtils.isEmpty(address.address) || TextUtils.isEmpty(address.contact_number)) {
            MyToast.showToas(getResources().getString(R.string.address_incomplete));
            return;
        }
        Device device = App.getInstance().getCurrentDevice();
        WaterCleanService waterCleanService = ServiceGenerator.createService(WaterCleanService.class);
        // The trimmed address object goes into the request parameters together with the device id.
        Observable<BaseResult> result = waterCleanService.saveDeviceAddress(ParamsHelper.buildSaveDeviceAddressParams(device.deviceId, address));
        result.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<BaseResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        MyToast.showToas(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onNext(BaseResult baseResult) {
                        // Only errcode 0 closes the screen; otherwise the typed values stay so the
                        // user can correct them and tap Save again.
                        if (baseResult.errcode == 0) {
                            MyToast.showToas(getResources().getString(R.string.address_save_success));
                            finish();
                        } else {
                            MyToast.showToas(baseResult.errmsg);
                        }
                    }
                });
    }
}
