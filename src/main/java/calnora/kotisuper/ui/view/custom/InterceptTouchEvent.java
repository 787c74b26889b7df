package calnora.kotisuper.ui.view.custom;

/**
 * 拖动事件接口
 */
public interface InterceptTouchEvent {

	/**
	 * 是否拖动事件
	 */
	public boolean interceptTouchEvent();
	
	/**
	 * 恢复 
	 */
	public void revert();
	

}
