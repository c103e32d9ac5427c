package com.quanevo.analytics.roi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts and stops together every revenue measurement added with Builder.addDependency.
 * App.initROI360System starts them once analytics may run; a second start, or a stop before any
 * start, does nothing.
 */
public class RoiBuilder {
    private final List<RoiDependency> mDependencies;
    private boolean mStarted = false;

    private RoiBuilder(List<RoiDependency> dependencies) {
        mDependencies = Collections.unmodifiableList(new ArrayList<>(dependencies));
    }

    public void start(Context context, boolean isSandbox) {
        if (mStarted) {
            return;
        }
        mStarted = true;
        for (RoiDependency dependency : mDependencies) {
            dependency.start(context, isSandbox);
        }
    }

    public void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        for (RoiDependency dependency : mDependencies) {
            dependency.stop();
        }
    }

    public static class Builder {
        private final List<RoiDependency> mDependencies = new ArrayList<>();

        public Builder addDependency(RoiDependency dependency) {
            mDependencies.add(dependency);
            return this;
        }

        public RoiBuilder build() {
            return new RoiBuilder(mDependencies);
        }
    }
}
