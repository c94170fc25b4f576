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
		nMan = new UserCenterManager(mContext);
		
		SharedPreferences preferences = mContext.getSharedPreferences("CYLEDOR_SDK",
                Context.MODE_PRIVATE);
		mStorage = preferences.getString("storage", null);
	}
	
	/**
	 * 获取数据列表
	 */
	public void getDataList(String pack_name,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.queryAccount(pack_name,handler);
			}
		}
	}
	
	/**
	 * 读取数据
	 */
	public void getData(String pack_name,String pwd,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.bindPhone(pack_name,pwd,handler);
			}
		}
	}
	
	/**
	 * 保存数据
	 */
	public void saveData(String key,String version,String data,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.bindAccount(key,version,data,handler);
			}
		}
	}
	
	/**
	 * 删除数据
	 */
	public void deleteData(String key, String version,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.verifyAccount(key,version,handler);
			}
		}
	}
	
	/**
	 * 获取最新数据
	 */
	public void getLatestData(String key,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.checkToken(key,handler);
			}
		}
	}
	
	/**
	 * 归档接口
	 */
	public void achriveData(String packName,String key,String version,Handler handler){
		if (UserCenterUtil.checkNetwork(mContext, handler)) {
			if(UserCenterUtil.checkSwitch(mStorage, handler)){
				nMan.archive(packName,key,version,handler);
			}
		}
	}
}
