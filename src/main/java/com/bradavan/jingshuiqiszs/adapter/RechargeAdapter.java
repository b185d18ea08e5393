package com.bradavan.jingshuiqiszs.adapter;

import android.content.Context;

/**
 * Grid of the recharge amounts, which are the lease rules too, so it shows and selects them as
 * LeaseAdapter does.
 */
public class RechargeAdapter extends LeaseAdapter {

    public RechargeAdapter(Context context) {
        super(context);
    }
}
