/*
 * Carries the page number a Watched passes to its watchers; it is 0 until set.
 */
package calnora.kotisuper.watcher;

/**
 * What a Watched hands to its watchers: the page to show.
 */
public class Content {

	private int pageNum;

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}
}
