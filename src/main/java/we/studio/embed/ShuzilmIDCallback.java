/*
 * Receives the Shuzilm query id once known, through ShuzilmHelper.getID.
 */
package we.studio.embed;

public interface ShuzilmIDCallback {
    void onIDGeted(String id);
}
