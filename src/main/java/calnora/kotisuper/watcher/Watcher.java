/*
 * Callback through which a subject hands each Content update to a listener.
 */
package calnora.kotisuper.watcher;

public interface Watcher {
	 public void updateNotify(Content content);
}
