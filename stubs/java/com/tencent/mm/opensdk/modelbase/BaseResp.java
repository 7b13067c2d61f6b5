/* Stand-in for WeChat's open SDK (BaseResp): WeChat's answer and its error codes. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
