/*
 * Declares static native audio-code calls for open, reset, close, buffer receive and check, backed
 * by a library that is loaded when the class initializes, under a name returned by
 * SoundCodeSettings.decryptString.
 */
package com.galvadex.services;

public class Receiver
{
    static {
        System.loadLibrary(SoundCodeSettings.decryptString(""));
    }

    public static native int soundCodeCoreOpen(int sampleRate, int bufferSize, int counterLength, int counterIncrement, float delayAdjustment);
    public static native int soundCodeCoreReset(int counterLength, int counterIncrement, int counterStartValue, float delayAdjustment);
    public static native int soundCodeCoreClose();
    public static native int soundCodeCoreReceiver(byte[] buffer);
    public static native long []soundCodeCoreCheck();
}
