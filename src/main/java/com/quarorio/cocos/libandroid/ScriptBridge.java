package com.quarorio.cocos.libandroid;

/**
 * 桥接接口，用于java与脚本之间传递信息
 */
public interface ScriptBridge {
    /**
     * 由java代码向JS派发事件
     * @param jsonEventData 事件数据
     */
    void dispatchEvent(String jsonEventData);

    /**
     * 由java代码调用JS函数
     * @param name 函数名称
     * @param jsonParam 调用的函数所需要的参数
     */
    void callFunction(String name, String jsonParam);

    /**
     * 为脚本事件注册监听器
     * @param type 事件类型
     * @param listener 监听器回调函数
     */
    void addScriptListener(String type, ScriptEventListener listener);
}
