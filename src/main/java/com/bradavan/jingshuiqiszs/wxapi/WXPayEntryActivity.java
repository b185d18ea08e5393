package com.bradavan.jingshuiqiszs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bradavan.jingshuiqiszs.R;
import com.bradavan.jingshuiqiszs.common.Constants;
import com.bradavan.jingshuiqiszs.event.WechatPayResult;
import com.bradavan.jingshuiqiszs.toast.MyToast;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat calls this screen back with the result of a payment. A successful payment is posted as
 * WechatPayResult on EventBus, which SelectLeaseActivity waits for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID);
        // An intent that does not come from WeChat carries no result, so nothing is left to show.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * errCode 0 is a successful payment, -2 a payment the user cancelled; anything else failed.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBus.getDefault().post(new WechatPayResult());
                MyToast.showToas(getString(R.string.pay_success));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                MyToast.showToas(getString(R.string.pay_cancel));
            } else {
                MyToast.showToas(getString(R.string.pay_failed));
            }
        }
        finish();
    }
}
