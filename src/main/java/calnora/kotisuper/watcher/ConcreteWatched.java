/*
 * Keeps one shared list of Watcher objects and passes each Content it receives to every registered
 * watcher, in the order they were added.
 */
package calnora.kotisuper.watcher;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ConcreteWatched implements Watched {
	 private static ConcreteWatched cw;
	    private List<Watcher> list = new ArrayList<Watcher>();
	    /**
	     * Creates the instance on the first call and returns that same object afterwards, so all
	     * callers share one watcher list.
	     */
	    public static ConcreteWatched getInstance(){
	    	if(cw==null)
	    		cw = new ConcreteWatched();
	    	return cw;
	    }
	    
	    @Override
	    public void add(Watcher w) {
	        // contains() compares with equals(), so adding a watcher twice keeps one entry and it
	        // is notified once per call.
	        if(!list.contains(w)){
	            list.add(w);
	        }
	    }

	    @Override
	    public void remove(Watcher w) {
	        if(list.contains(w))
	            list.remove(w);
	    }

	    @Override
	    public void notifyWatcher(Content content) {
	    	Log.i("ProtocolService","list.size()2 = " + list.size());
	        for(Watcher w : list){
	            w.updateNotify(content);
	        }
	    }
}
