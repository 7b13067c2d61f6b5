/*
 * Carries the speech-synthesis credentials and listener that AutoCheck.check reads on its worker
 * thread. The values are set once in the constructor and are only read through getters afterwards.
 */
package com.hzy.bdtts.control;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 语音合成的初始化参数，供AutoCheck检查（只查appId、appKey、secretKey和listener）。
 */
public class InitConfig {

    private String appId;
    private String appKey;
    private String secretKey;
    /**
     * AutoCheck reports an error line when this is null.
     */
    private SpeechSynthesizerListener listener;

    public InitConfig(String appId, String appKey, String secretKey, TtsMode ttsMode,
                      Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }
}
