package com.bradavan.jingshuiqiszs.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bradavan.jingshuiqiszs.R;
import com.bradavan.pulldownlist.PullDownListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that looks up the fragment's views by id, fills the inherited fields, then calls init()
 * once they are all set.
 */
public final class DeviceManagerFragment_ extends DeviceManagerFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier must be current while init_ runs, so the listener registers
        // here. The previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from super.onCreateView is used as is. The default layout is inflated only when
        // super returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_device_manager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing every view reference lets the destroyed hierarchy be collected while the
        // fragment instance lives on.
        super.onDestroyView();
        contentView_ = null;
        toolbar_icon = null;
        tv_title = null;
        addDeviceIv = null;
        pdDeviceList = null;
        mVEmptyView = null;
        addDevice = null;
        viewpager = null;
        tvMall = null;
        tvtianqi = null;
        tvdu = null;
        tvkongqizhiliang = null;
        tvchengshi = null;
        tvpm = null;
        ivTianqi = null;
        rg = null;
        rb1 = null;
        rb2 = null;
        rb3 = null;
        rb4 = null;
        rb5 = null;
        rb6 = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment, which fills the view fields and calls init().
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar_icon = (ImageView) hasViews.findViewById(R.id.iv_nav_left);
        tv_title = (TextView) hasViews.findViewById(R.id.tv_title);
        addDeviceIv = (ImageView) hasViews.findViewById(R.id.iv_set);
        pdDeviceList = (PullDownListView) hasViews.findViewById(R.id.deviceList);
        mVEmptyView = (LinearLayout) hasViews.findViewById(R.id.empty);
        addDevice = hasViews.findViewById(R.id.addDevice);
        viewpager = (ViewPager) hasViews.findViewById(R.id.viewpager);
        tvMall = (TextView) hasViews.findViewById(R.id.tv_mall);
        tvtianqi = (TextView) hasViews.findViewById(R.id.tv_tianqi);
        tvdu = (TextView) hasViews.findViewById(R.id.tv_du);
        tvkongqizhiliang = (TextView) hasViews.findViewById(R.id.tv_kongqizhiliang);
        tvchengshi = (TextView) hasViews.findViewById(R.id.tv_chengshi);
        tvpm = (TextView) hasViews.findViewById(R.id.tv_pm);
        ivTianqi = (ImageView) hasViews.findViewById(R.id.iv_tianqi);
        rg = (RadioGroup) hasViews.findViewById(R.id.rg);
        rb1 = (RadioButton) hasViews.findViewById(R.id.rb_indicator_1);
        rb2 = (RadioButton) hasViews.findViewById(R.id.rb_indicator_2);
        rb3 = (RadioButton) hasViews.findViewById(R.id.rb_indicator_3);
        rb4 = (RadioButton) hasViews.findViewById(R.id.rb_indicator_4);
        rb5 = (RadioButton) hasViews.findViewById(R.id.rb_indicator_5);
        rb6 = (RadioButton) hasViews.findViewById(R.id.rb_indicator_6);
        // init() runs only after every field above has been assigned. Any of them may still be
        // null if its id is absent from the layout.
        init();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DeviceManagerFragment> {

        @Override
        public DeviceManagerFragment build() {
            DeviceManagerFragment_ fragment_ = new DeviceManagerFragment_();
            // Passes the arguments collected through the builder to the new fragment.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
