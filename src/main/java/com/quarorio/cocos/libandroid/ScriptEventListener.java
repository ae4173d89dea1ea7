package com.quarorio.cocos.libandroid;

/**
 * 脚本向java抛出事件时的监听器
 */
public interface ScriptEventListener {
    /**
     * 脚本事件监听器回调给外部的输出
     * @param jsonData 事件数据
     */
    void onScriptEvent(String jsonData);
}
