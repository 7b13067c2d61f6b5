/* Stand-in for Aliyun's push SDK (PushServiceFactory): one push service that keeps the bound account and answers success. */
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {

    private static final CloudPushService service = new CloudPushService() {
        private String account;

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            this.account = account;
            callback.onSuccess("success");
        }

        @Override
        public String getAccount() {
            return account;
        }
    };

    public static CloudPushService getCloudPushService() {
        return service;
    }
}
