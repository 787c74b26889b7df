/*
 * Detects repeated serial numbers: isNewSeriaNum returns true and records a number not among those
 * kept, dropping the oldest once more than ten are held, so at most ten remain; a repeat returns
 * false. The queue is static and shared.
 */
package calnora.kotisuper.net;

import java.util.concurrent.ConcurrentLinkedQueue;

public class MsgSeriaNumQueue {
	private static ConcurrentLinkedQueue<String> queue=new ConcurrentLinkedQueue<String>();
	private final int MAX_SIZE=10;
	
	private static MsgSeriaNumQueue selfObject=new MsgSeriaNumQueue();
	
    private MsgSeriaNumQueue(){
		
	}
    public static MsgSeriaNumQueue getInstance(){
		return selfObject;
	}
	public boolean isNewSeriaNum(String seriaNum ){
		boolean result = false;
		if(!queue.contains(seriaNum)){
			queue.add(seriaNum);
			if(queue.size()>MAX_SIZE){
				queue.poll();
			}
			
			result = true;
		}
		
		
		return result;
	}
	
	public void clearSeriaNumQueue(){
		queue.clear();
	}
}
