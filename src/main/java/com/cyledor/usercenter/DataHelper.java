/*
 * Each cloud-storage call is gated behind two checks before it is passed to UserCenterManager. The
 * network must be up, and the storage switch read at construction must pass checkSwitch; each
 * check receives the caller's handler. The switch value is read only once, from the CYLEDOR_SDK
 * preferences, so a helper built before the switch config is saved keeps a null or older value
 * until a new helper is made.
 */
package com.cyledor.usercenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

public class DataHelper {
	static UserCenterManager nMan;
	private static Context mContext;
	
	public String mStorage = null;
	
	public DataHelper(Context context) {
		this.mContext = context;
		// The manager is static, so constructing another DataHelper replaces the one used by every
		// instance.
		nMan = new UserCenterManager(mContext);
		
		SharedPreferences preferences = mContext.getSharedPreferences("CYLEDOR_SDK",
                Context.MODE_PRIVATE);
		mStorage = preferences.getString("storage", null);
	}
	
	/**
	 * 获取数据列表
	 */
	public void getDataList(String key,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.getDataList(key,handler);
			}
		}
	}
	
	/**
	 * 读取数据
	 */
	public void getData(String key,String version,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.getData(key,version,handler);
			}
		}
	}
	
	/**
	 * 保存数据
	 */
	public void saveData(String key,String version,String data,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.saveData(key,version,data,handler);
			}
		}
	}
	
	/**
	 * 删除数据
	 */
	public void deleteData(String key, String version,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.deleteData(key,version,handler);
			}
		}
	}
	
	/**
	 * 获取最新数据
	 */
	public void getLatestData(String key,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.getLatestData(key,handler);
			}
		}
	}
	
	/**
	 * 归档接口
	 */
	public void achriveData(String packName,String key,String version,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				// achriveData maps to the manager's archive method, with the package name passed
				// first.
				nMan.archive(packName,key,version,handler);
			}
		}
	}
}
