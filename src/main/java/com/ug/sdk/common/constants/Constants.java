/*
 * Shared SDK constants: the log tag and groups of int codes for errors, order checks, activity
 * request codes, login types and request states.
 */
package com.ug.sdk.common.constants;

public class Constants {
	
	// Log tag
	public final static String TAG = "UGSDK";
	
	public class UGErrorCode {
		public final static int FAIL = 1;
		public final static int CANCEL = 2;
	}
	
	public class OrderCheckResult {
		public final static int SUCCESS = 1;
		public final static int FAILED = 2;
		public final static int UNKNOWN = 3;
		public final static int EXISTS = 4;
	}
	
	public class ActivityRequestCode {
		public final static int REQ_LOGIN = 8000;
		public final static int REQ_REGISTER = 8001;
		public final static int REQ_RESET_PASSWORD = 8002;
	}
	
	/**
	 * GlobalConfig checks these numbers as strings ("1", "3", "4") in the social login types
	 * array.
	 */
	public class LoginType {
		/**
		 * 游客登录
		 */
		public final static int Visitor = 1;
		/**
		 * 邮箱登录
		 */
		public final static int Email = 2;
		/**
		 * Google平台登录
		 */
		public final static int Google = 3;
		/**
		 * Facebook平台登录
		 */
		public final static int Facebook = 4;
	}
	
	/**
	 * Here Cancel is 1, while UGErrorCode uses 1 for FAIL and 2 for CANCEL, so values from the two
	 * groups must not be mixed.
	 */
	public class StateCode {
		/**
		 * 请求成功
		 */
		public final static int Success = 0;
		/**
		 * 请求失败
		 */
		public final static int Failed = -1;
		/**
		 * 取消
		 */
		public final static int Cancel = 1;
	}
}
