/*
 * Activity base class that stores a skin package name in the default shared preferences and passes
 * that package's Resources to subclasses through onSkinChanged. onCreate fetches the preferences.
 * onResume registers the listener and applies the stored skin immediately. After that, any write
 * to the SkinPackageName key, such as one from setCurrentSkinPackage, runs the same apply path.
 * When no name is stored, the app's own package is used.
 */
package velsato.android.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 *主要是提供一个可以监听换肤状态的基类
 *所有需要支持换肤功能的activity都需要继承该类
 * */
public abstract class BaseActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set only in onCreate, so onResume and both skin accessors depend on onCreate having run
	 * first.
	 */
	private SharedPreferences mPreferences;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取保存皮肤配置的SharedPreferences
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	public void onResume() {
		super.onResume();
		// 监听皮肤配置的变化，并应用当前皮肤
		mPreferences.registerOnSharedPreferenceChangeListener(this);
		skinChanged(mPreferences.getString("SkinPackageName", getPackageName()));
	}

	/**
	 * 更新换肤包名到配置文件
	 * */
	public void setCurrentSkinPackage(String skinPackage) {
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString("SkinPackageName", skinPackage);
		edit.commit();
	}

	/**
	 * 读取换肤配置文件获取换肤包名
	 * */
	public String getCurrentSkinPackage() {
		return mPreferences.getString("SkinPackageName", getPackageName());
	}

	/**
	 * createPackageContext loads resources from another installed package. If that package is
	 * missing, the exception is only printed, onSkinChanged is not called, and the current look
	 * stays.
	 */
	private void skinChanged(String skinPackage) {
		try {
			Context skinContext = createPackageContext(skinPackage,
					Context.CONTEXT_IGNORE_SECURITY);
			onSkinChanged(skinContext.getResources());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/* (non-Javadoc)
	 * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
	 * 用于监听SharePreferences的变化*/
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		// Writes to other preference keys are ignored, so only a skin name change reapplies
		// resources.
		if (key.equals("SkinPackageName")) {
			skinChanged(sp.getString("SkinPackageName", getPackageName()));
		}
	}
	
	/**
	 * 皮肤更改时通知所有的子类更新换肤
	 * 子类需要在该方法里面实现皮肤的更新
	 * */
	public abstract void onSkinChanged(Resources resources);
}
