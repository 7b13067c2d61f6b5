/*
 * Runs a WeChat login: onCreate registers the app with the WeChat SDK and, when its starting
 * intent is not already a WeChat answer, sends a SendAuth request for the snsapi_userinfo scope.
 * The answer reaches handleIntent, which calls onResp; onResp stores the code in Control's user
 * message, or null when the login did not succeed, and closes the activity.
 */
package com.hzy.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.hzy.Control;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：向微信请求授权，授权码存入Control的userMessage后关闭。
 * WeChat's answer arrives through onNewIntent (launchMode singleTop).
 */
public class WeChatAuth extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        api.registerApp(APP_ID);
        // Started without an answer: ask WeChat for a login.
        if (!api.handleIntent(getIntent(), this)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "hzy_wechat_login";
            api.sendReq(req);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the latest answer, not the intent that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 授权成功时保存授权码；取消或拒绝时清空，之前的授权码不再作答
        Control.getInstance().setUserMessage(resp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) resp).code : null);
        // Runs for every answer, whatever its outcome.
        finish();
    }
}
