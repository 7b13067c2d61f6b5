/* Stand-in for WeChat's open SDK (BaseReq): a request sent to WeChat. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
