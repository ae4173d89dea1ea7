package app.belvenix;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * 沉浸式icon
 */
public interface BelveNixService {

    /**
     * 获取当前使用的icon的版本
     */
    String getIconVersion();

    /**
     * 改变状态的监听器
     */
    void regOnStateChangeListener(OnStateChangeListener listener);

    /**
     * 触发某个功能
     */
    void performFeature(String featureName);

    /**
     * 触发某个功能，并且传递一定的参数
     */
    void performFeatureWithArgs(String featureName, HashMap featureInputDict);

    /**
     * 设置功能是否可用
     */
    void setFeatureEnabled(String featureName, boolean enabled);
}
