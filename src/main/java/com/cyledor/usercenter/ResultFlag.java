/*
 * Defines the integer codes that the SDK's tasks and helpers place in Message.what, grouped by
 * leading digit. 8xxxx covers network and initialisation, 9xxxx payment, 7xxxx login, 6xxxx
 * registration, 5xxxx logout, 4xxxx the recording URL, 3xxxx cloud storage and 2xxxx disabled
 * switches. In the storage group each operation has a success code followed by a failure code one
 * higher, for example SAVE_DATA_SUCESS 30004 and SAVE_DATA_FAILED 30005. Being compile-time
 * constants, these values are inlined into the code that uses them, so changing one requires
 * recompiling every caller.
 */
package com.cyledor.usercenter;

/**
 * 各接口状态类
 * 
 */
public final class ResultFlag {
	
	/*********************************** 异步接口常量***********************************/
	
	/**
	 * 网络不给力
	 */
	public static final int NO_NET = 80000;
	
	/**
	 * 锁开关信息初始化成功
	 */
	public static final int INIT_SUCCESS = 80001;
	
	/**
	 * Sent by SwitchConfigTask whenever the switch config is not stored, whether the status check
	 * fails or the response cannot be parsed.
	 */
	public static final int INIT_FAILED = 80002;

	/*********************************** 支付结果标记***********************************/
	
	/**
	 * 支付宝安全支付结果回调.
	 */
	public static final int RQF_PAY_SUCCEED = 90000;
	
	/**
	 * 支付宝安全支付结果回调.
	 */
	public static final int RQF_PAY_FAILED = 90001;
	
	/**
	 * 支付宝安全支付结果回调.
	 */
	public static final int RQF_PAY_CANCLE = 90002;
	
	/**
	 * 支付宝安全支付结果回调.
	 */
	public static final int RQF_PAY_KEEP = 90003;
	
	/*********************************** 登录***********************************/
	/**
	 * 登录成功
	 */
	public static final int LOGIN_SUCCEED = 70000;
	
	/**
	 * 登录失败
	 */
	public static final int LOGIN_FAILED = 70001;

	
	/*********************************** 注册***********************************/
	/**
	 * 注册成功
	 */
	public static final int REGISTER_SUCCESS = 60001;
	
	/**
	 * 注册失败
	 */
	public static final int REGISTER_FAILED = 60002;
	
	/*********************************** 登出***********************************/
	/**
	 * 登出成功
	 */
	public static final int LOGOUT_SUCCESS = 50001;
	
	/**
	 * 登出失败
	 */
	public static final int LOGOUT_FAILED = 50002;
	
	/*********************************** 获取上录屏数据***********************************/
	/**
	 * 获取录屏数据成功
	 */
	public static final int GET_RECORDURL_SUCCESS = 40000;
	
	/**
	 * 获取录屏数据失败
	 */
	public static final int GET_RECORDURL_FAILED = 40001;
		
	/*********************************** 云存储***********************************/
	
	/**
	 * 获取数据列表成功
	 */
	public static final int GET_DATALIST_SUCCESS = 30000;
	
	/**
	 * 获取数据列表失败
	 */
	public static final int GET_DATALIST_FAILED = 30001;
	
	/**
	 * 读取数据成功
	 */
	public static final int GET_DATA_SUCESS = 30002;
	
	/**
	 * 读取数据失败
	 */
	public static final int GET_DATA_FAILED = 30003;
	
	/**
	 * 保存数据成功
	 */
	public static final int SAVE_DATA_SUCESS = 30004;
	
	/**
	 * 保存数据失败
	 */
	public static final int SAVE_DATA_FAILED = 30005;
	
	/**
	 * 删除数据成功
	 */
	public static final int DELETE_DATA_SUCESS = 30006;
	
	/**
	 * 删除数据失败
	 */
	public static final int DELETE_DATA_FAILED = 30007;
	
	/**
	 * 获取最新数据成功
	 */
	public static final int GET_LASTESTDATA_SUCESS = 30008;
	
	/**
	 * 获取最新数据失败
	 */
	public static final int GET_LASTESTDATA_FAILED = 30009;
	
	/**
	 * 归档成功
	 */
	public static final int ARCHIVE_SUCESS = 30010;
	
	/**
	 * 归档失败
	 */
	public static final int ARCHIVE_FAILED = 30011;
	
	
	/**
	 * 总开关未开启
	 */
	public static final int GENERAL_SWITCH_OFF = 20000;
	
	/**
	 * 上录屏开关未开启
	 */
	public static final int HEARTBEAT_SWITCH_OFF = 20001;
	
	/**
	 * 云存储开关未开启
	 */
	public static final int STORAGE_SWITCH_OFF = 20002;
}
