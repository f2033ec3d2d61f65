/*
 * Callback pair that reports progress with a current count, then the total when finished.
 */
package com.pelviza.http;

public interface ProgressListener {
    public void onProgress(int pro, long current);

    public void onDone(long total);
}
