/*
 * Declares the immersive-icon calls: its version, a state-change listener, and named features with
 * or without an input map.
 */
package com.tencent.ysdk.module.immersiveicon;

import java.util.HashMap;

/**
 * Immersive-icon API handed to the game.
 */
public interface IImmersiveIconApi {
    String getIconVersion();

    void regOnStateChangeListener(OnStateChangeListener listener);

    void performFeature(String featureName);

    void performFeature(String featureName, HashMap featureInputDict);
}
