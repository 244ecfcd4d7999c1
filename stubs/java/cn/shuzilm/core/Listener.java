// Stand-in for the Shuzilm device-id SDK (outside service, not available here).
package cn.shuzilm.core;

public interface Listener {
    void handler(String id);
}
