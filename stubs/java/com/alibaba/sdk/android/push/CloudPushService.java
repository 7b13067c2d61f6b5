/* Stand-in for Aliyun's push SDK (CloudPushService): binds an account to this device for push. */
package com.alibaba.sdk.android.push;

public interface CloudPushService {

    void bindAccount(String account, CommonCallback callback);

    /** The account bound last, so a test can see it. */
    String getAccount();
}
