/*
 * Keeps one process-wide map from event type to a listener list, always sorted by descending
 * priority, and calls those listeners in order when an event of that type is dispatched.
 * Registration and the snapshot taken at dispatch share the instance lock. The callbacks
 * themselves run outside the lock, on the dispatching thread.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件分发：同一事件的监听按优先级从高到低调用，优先级相同按注册顺序
 */
public class ULEventDispatcher {
    private static final ULEventDispatcher INSTANCE = new ULEventDispatcher();

    public final Map<String, List<Listener>> eventsMap = new HashMap<>();

    public static ULEventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> listeners = eventsMap.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
            eventsMap.put(type, listeners);
        }
        int index = 0;
        // Skipping every entry whose priority is at least the new one puts ties after earlier
        // registrations: adding priority 0 to [5, 0] gives index 2, while adding 3 gives index 1.
        while (index < listeners.size() && listeners.get(index).priority >= priority) {
            index++;
        }
        listeners.add(index, new Listener(priority, callBack));
    }

    public void dispatchEventWith(String type, Object data) {
        List<Listener> listeners;
        synchronized (this) {
            List<Listener> registered = eventsMap.get(type);
            if (registered == null) {
                return;
            }
            // Copying lets callbacks register listeners during dispatch without changing the list
            // being iterated.
            listeners = new ArrayList<>(registered);
        }
        ULEvent event = new ULEvent(type, data);
        for (Listener listener : listeners) {
            listener.callBack.callEvent(event);
            if (event.stopped) {
                break;
            }
        }
    }

    public static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }
}
