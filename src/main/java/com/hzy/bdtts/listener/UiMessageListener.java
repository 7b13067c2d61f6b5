/*
 * Turns synthesizer start and finish callbacks into text messages queued on the given Handler, so
 * the Handler's thread handles them rather than the synthesizer's.
 */
package com.hzy.bdtts.listener;

import android.os.Handler;

import com.baidu.tts.client.SpeechSynthesizerListener;

/**
 * 把合成事件以文字发给主线程的Handler（msg.obj）。
 */
public class UiMessageListener implements SpeechSynthesizerListener {

    private Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始：" + utteranceId);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束：" + utteranceId);
    }

    private void sendMessage(String message) {
        // what is 0 and obj is the text, e.g. "播放开始：" followed by the utterance id; a null handler
        // given to the constructor fails here.
        mainHandler.sendMessage(mainHandler.obtainMessage(0, message));
    }
}
