/* Stand-in for Baidu's speech SDK (LoggerProxy): the switch for the SDK's own logging. */
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {

    private static boolean printable;

    public static void printable(boolean enable) {
        printable = enable;
    }
}
