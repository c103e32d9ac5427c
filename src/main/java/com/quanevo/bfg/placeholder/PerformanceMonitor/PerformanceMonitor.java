/*
 * Offers trace start and stop calls that take a trace name and do nothing, so callers can mark
 * traces without anything being recorded.
 */
package com.quanevo.bfg.placeholder.PerformanceMonitor;

public class PerformanceMonitor {
    @SuppressWarnings("unused")
    private static final String TAG = "PerformanceMonitor";

    public static void startTrace(String traceName) {
        //do nothing
    }

    public static void stopTrace(String traceName) {
        //do nothing
    }
}
