/*
 * Stand-in for the app store's end of the pipe: the binder its pipe service
 * (action com.tencent.ysdk.framework.communicate.PipeService) hands the SDK. It keeps each event it
 * is sent, in order; a run or test gives it to the device as the service to bind.
 */
package com.tencent.pipe;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PipeService extends IPipeInterface.Stub {
    private final List<Map.Entry<Integer, Map>> events = new CopyOnWriteArrayList<>();

    @Override
    public void sendEvent(int event, Map data) {
        events.add(new AbstractMap.SimpleImmutableEntry<>(event, data));
    }

    /** The events received so far: event code and its data. */
    public List<Map.Entry<Integer, Map>> events() {
        return events;
    }
}
