package cn.norrovia.events;

/**
 * 事件
 */
public class ULEvent {
    public final String type;
    public final Object data;
    boolean stopped;

    public ULEvent(String type, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Listeners after the current one are not called for this event.
     */
    public void stopImmediatePropagation() {
        stopped = true;
    }

    public interface EventCallBack {
        void callEvent(ULEvent event);
    }
}
