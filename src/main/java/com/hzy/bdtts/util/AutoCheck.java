/*
 * Checks that the synthesis credentials and listener are set, using a new thread for each call,
 * and reports the result as readable text. The worker builds one line per item and stores the text
 * under the object's lock. It then sends what=100 with this object to the Handler, whose thread
 * reads the text back with obtainDebugMessage.
 */
package com.hzy.bdtts.util;

import android.content.Context;
import android.os.Handler;

import com.hzy.bdtts.control.InitConfig;

/**
 * 检查语音合成的初始化参数。在新线程中检查，结果以 what=100、obj=本对象 发给Handler。
 */
public class AutoCheck {

    private static AutoCheck instance;
    private String debugMessage = "";

    private AutoCheck() {
    }

    /**
     * Created lazily on the first call; synchronized so concurrent first calls still share one
     * instance.
     */
    public static synchronized AutoCheck getInstance(Context context) {
        if (instance == null) {
            instance = new AutoCheck();
        }
        return instance;
    }

    public void check(final InitConfig initConfig, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                checkText(sb, "appId", initConfig.getAppId());
                checkText(sb, "appKey", initConfig.getAppKey());
                checkText(sb, "secretKey", initConfig.getSecretKey());
                if (initConfig.getListener() == null) {
                    sb.append("[ERROR] listener 未设置\n");
                } else {
                    sb.append("[OK] listener\n");
                }
                // Paired with the synchronized obtainDebugMessage so the reader sees the whole
                // text; if two checks overlap, the one that finishes last wins.
                synchronized (AutoCheck.this) {
                    debugMessage = sb.toString();
                }
                // Sent only after the text is stored, so the receiver reads this check's report
                // unless another check finished in between.
                handler.sendMessage(handler.obtainMessage(100, AutoCheck.this));
            }
        }).start();
    }

    private void checkText(StringBuilder sb, String name, String value) {
        // Null and "" are both errors, e.g. appId "" gives "[ERROR] appId 为空"; a value of only
        // spaces passes as OK.
        if (value == null || value.isEmpty()) {
            sb.append("[ERROR] ").append(name).append(" 为空\n");
        } else {
            sb.append("[OK] ").append(name).append("\n");
        }
    }

    /**
     * 检查结果的文字，调用方在本对象上加锁读取。
     */
    public synchronized String obtainDebugMessage() {
        return debugMessage;
    }
}
