/*
 * Extends DeviceManagerFragment to supply its view, bind the parent's view fields by id and then
 * run the parent's init(). onCreate registers this fragment as a listener on its own notifier.
 * Once the view exists, onViewCreated fires that notifier, which calls onViewChanged to look up
 * each field through internalFindViewById against the stored content view. onDestroyView drops the
 * content view and every bound field. The nested builder creates instances that carry an arguments
 * bundle.
 */
package com.bradavan.jingshuiqikl.fragment;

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

import com.bradavan.jingshuiqikl.R;
import com.bradavan.jingshuiqiszs.fragment.DeviceManagerFragment;
import com.bradavan.pulldownlist.PullDownListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DeviceManagerFragment_
    extends DeviceManagerFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes this fragment's notifier the current one and returns the earlier
        // one. The static registration in init_ attaches to whichever notifier is current, so
        // init_ must run inside this swap, and the earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView there is no view, so lookups, and the fields
        // bound from them, come back null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent wins; the layout is inflated only when the parent returns null,
        // with attachToRoot false because the fragment manager adds the view to the container
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_device_manager, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy be released while the fragment instance
        // itself may live on; onViewChanged binds them again for the next view.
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
        // Runs after the parent's onViewCreated so the view is already in place; this call leads
        // to onViewChanged below.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DeviceManagerFragment_.FragmentBuilder_ builder() {
        return new DeviceManagerFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no such id, which leaves that field null
        // rather than failing; a cast fails only if an id names a widget of a different type.
        toolbar_icon = ((ImageView) hasViews.internalFindViewById(R.id.iv_nav_left));
        tv_title = ((TextView) hasViews.internalFindViewById(R.id.tv_title));
        addDeviceIv = ((ImageView) hasViews.internalFindViewById(R.id.iv_set));
        pdDeviceList = ((PullDownListView) hasViews.internalFindViewById(R.id.deviceList));
        mVEmptyView = ((LinearLayout) hasViews.internalFindViewById(R.id.empty));
        addDevice = ((View) hasViews.internalFindViewById(R.id.addDevice));
        viewpager = ((ViewPager) hasViews.internalFindViewById(R.id.viewpager));
        tvMall = ((TextView) hasViews.internalFindViewById(R.id.tv_mall));
        tvtianqi = ((TextView) hasViews.internalFindViewById(R.id.tv_tianqi));
        tvdu = ((TextView) hasViews.internalFindViewById(R.id.tv_du));
        tvkongqizhiliang = ((TextView) hasViews.internalFindViewById(R.id.tv_kongqizhiliang));
        tvchengshi = ((TextView) hasViews.internalFindViewById(R.id.tv_chengshi));
        tvpm = ((TextView) hasViews.internalFindViewById(R.id.tv_pm));
        ivTianqi = ((ImageView) hasViews.internalFindViewById(R.id.iv_tianqi));
        rg = ((RadioGroup) hasViews.internalFindViewById(R.id.rg));
        rb1 = ((RadioButton) hasViews.internalFindViewById(R.id.rb_indicator_1));
        rb2 = ((RadioButton) hasViews.internalFindViewById(R.id.rb_indicator_2));
        rb3 = ((RadioButton) hasViews.internalFindViewById(R.id.rb_indicator_3));
        rb4 = ((RadioButton) hasViews.internalFindViewById(R.id.rb_indicator_4));
        rb5 = ((RadioButton) hasViews.internalFindViewById(R.id.rb_indicator_5));
        rb6 = ((RadioButton) hasViews.internalFindViewById(R.id.rb_indicator_6));
        // Called last so the parent's init() sees every field already bound.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DeviceManagerFragment_.FragmentBuilder_, DeviceManagerFragment>
    {


        @Override
        public DeviceManagerFragment build() {
            // Always creates this subclass, though the return type is the parent class, and passes
            // the bundle gathered by the builder as its arguments.
            DeviceManagerFragment_ fragment_ = new DeviceManagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
