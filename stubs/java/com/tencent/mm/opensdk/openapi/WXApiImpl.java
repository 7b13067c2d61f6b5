/* Stand-in for WeChat's open SDK (the IWXAPI behind WXAPIFactory): WeChat counts as installed only when its package is; answers arrive as intent extras. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXApiImpl implements IWXAPI {

    private final Context context;
    private BaseReq sentReq;

    WXApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Keeps the request; WeChat's answer comes back later as an intent. */
    @Override
    public boolean sendReq(BaseReq req) {
        sentReq = req;
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra("_wxapi_errcode")) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra("_wxapi_errcode", 0);
        resp.code = intent.getStringExtra("_wxapi_code");
        handler.onResp(resp);
        return true;
    }
}
