/* Stand-in for Baidu's speech SDK (TtsMode): the synthesis modes the app names. */
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE,
    MIX
}
