package calnora.kotisuper.ui.view.custom;

/**
 * 通知父容器拦截事件
 */
public interface ManageTouchEven {
	
	/**
	 * 通知父容器
	 */
	public void notifyInterceptEvent();

}
