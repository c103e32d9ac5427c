package com.quanevo.analytics.dma;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Passes the consent outcome to every SDK added with Builder.addDependency, in the order added.
 * App.initDMASystem runs it once the consent form has answered: with true when consent was
 * obtained from an EU user, false when no consent is required.
 */
public class DmaBuilder {
    private final List<DmaDependency> mDependencies;

    private DmaBuilder(List<DmaDependency> dependencies) {
        mDependencies = Collections.unmodifiableList(new ArrayList<>(dependencies));
    }

    public void start(Context context, boolean isGdprUser, boolean useTcfData) {
        for (DmaDependency dependency : mDependencies) {
            dependency.start(context, isGdprUser, useTcfData);
        }
    }

    public static class Builder {
        private final List<DmaDependency> mDependencies = new ArrayList<>();

        public Builder addDependency(DmaDependency dependency) {
            mDependencies.add(dependency);
            return this;
        }

        public DmaBuilder build() {
            return new DmaBuilder(mDependencies);
        }
    }
}
