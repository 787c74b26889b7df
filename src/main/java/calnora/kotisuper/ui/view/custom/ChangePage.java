package calnora.kotisuper.ui.view.custom;

/**
 * 更新页面标志
 */
public interface ChangePage {

	/**
	 * 切换页面
	 * @param which 哪一页
	 */
	public void changePage(int which);
	
}
