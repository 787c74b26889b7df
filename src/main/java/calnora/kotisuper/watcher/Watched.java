/*
 * Contract for a subject that registers and removes watchers and sends them Content.
 */
package calnora.kotisuper.watcher;

public interface Watched {
	  public void add(Watcher w);
	    public void remove(Watcher w);
	    public void notifyWatcher(Content content);
}
