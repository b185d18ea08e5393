/*
 * Base fragment that tops its content view with padding equal to the title-bar gap height reported
 * by the `FitSystemWindowsHelper` singleton. It registers as a listener in `onCreate` and
 * unregisters in `onDestroy`. Between those calls, a height change reported by the helper re-pads
 * the view. The current height is also applied when the view is built and again when it is
 * created, so padding is set even before any callback arrives.
 */
package com.bradavan.jingshuiqiszs.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bradavan.draglayout.FitSystemWindowsHelper;

/**
 * Package：com.bradavan.jingshuiqiszs.fragment
 * Description：伪透明状态栏，内容布局顶上去，再根据标题栏补上的高度来适配
 */

public class BaseFragment extends Fragment implements View.OnClickListener
        ,FitSystemWindowsHelper.OnSystemWindowsListener {
    public View contentView;

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FitSystemWindowsHelper.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        // Removed before super so the singleton stops calling `onUpdateTitleBarEmptyView` on a
        // fragment that is going away.
        FitSystemWindowsHelper.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onUpdateTitleBarEmptyView(int h) {
        // Before `onCreateView` has stored a view there is nothing to pad, so the callback does
        // nothing.
        if (contentView != null) {
            contentView.setPadding(0, h, 0, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first view built is kept and returned again on later calls. If the base call yields
        // null, the padding step below is skipped and null is returned.
        if (contentView == null) {
            contentView = super.onCreateView(inflater, container, savedInstanceState);
        }
        onUpdateTitleBarEmptyView(
                FitSystemWindowsHelper.getInstance().getEmptyViewHeight());
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        int eHeight = FitSystemWindowsHelper.getInstance().getEmptyViewHeight();
        onUpdateTitleBarEmptyView(eHeight);
        super.onViewCreated(view, savedInstanceState);
    }


}
