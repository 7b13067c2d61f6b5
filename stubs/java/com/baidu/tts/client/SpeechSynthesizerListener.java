/* Stand-in for Baidu's speech SDK (SpeechSynthesizerListener): the start and finish events of an utterance. */
package com.baidu.tts.client;

public interface SpeechSynthesizerListener {

    void onSpeechStart(String utteranceId);

    void onSpeechFinish(String utteranceId);
}
