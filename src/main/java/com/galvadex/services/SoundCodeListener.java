/*
 * Callbacks for a detected id array, an unavailable service and a failed initialization.
 */
package com.galvadex.services;

public interface SoundCodeListener
{
    void detectedId(long[] id);
    void serviceUnavailable();
    void initFailed();
}
