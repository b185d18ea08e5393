package com.bradavan.draglayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's drag layout library (not served): holds the height that screens with
 * a translucent status bar add above their title bar (none here: 0) and the screens that listen
 * for it.
 */
public class FitSystemWindowsHelper {

    private static FitSystemWindowsHelper instance;

    private final List<OnSystemWindowsListener> listeners = new ArrayList<>();
    private int emptyViewHeight;

    public interface OnSystemWindowsListener {
        void onUpdateTitleBarEmptyView(int h);
    }

    public static synchronized FitSystemWindowsHelper getInstance() {
        if (instance == null) {
            instance = new FitSystemWindowsHelper();
        }
        return instance;
    }

    public void addListener(OnSystemWindowsListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnSystemWindowsListener listener) {
        listeners.remove(listener);
    }

    public int getEmptyViewHeight() {
        return emptyViewHeight;
    }
}
