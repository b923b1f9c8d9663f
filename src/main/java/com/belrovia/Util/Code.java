package com.belrovia.Util;

/** 
 * 文件名：Code.java 
 * 描述：每个请求的请求码
 */
public class Code {

    public static final int RECHARGE_REQUEST = 101;		//充值请求码
	public static final int WRITE_WORD_REQUEST = 100;	//写单字请求码
	public static final int EDIT_USERINFO_REQUEST = 102;//编辑用户信息
	public static final int SCORE_LIST_SEARCH_REQUEST = 103;//查看挂科列表
	public static final int CROWDING_LIST_SEARCH_REQUEST = 104;//查看人群
	public static final int BOOK_LIST_SEARCH_REQUEST = 105;//查看二手书
	public static final int BOOK_LIST_PUBINFO_REQUEST = 106;//发布二手书
	public static final int SMS_ACTIVITY_REQUEST = 107;//绑定手机验证码
	public static final int PAY_ACTIVITY_REQUEST = 108;//支付
	public static final int COMMENT_ACTIVITY_REQUEST = 109;//评论
	public static final int ZXING_ACTIVITY_REQUEST = 110;//扫描二维码
	public static final int SYSTEM_CAMERA_REQUEST = 111;//调用系统相机
	public static final int SYSTEM_PHOTO_REQUEST = 112;//调用系统相册
	public static final int BIND_PHONE_REQUEST = 113;//修改手机号
	public static final int LOGIN_REQUEST = 114;//登录返回结果
	public static final int DYNAMIC_COMMENT_REQUEST = 115;//评论(新)
	public static final int REGISTER_ACTIVITY_REQUEST = 116;//注册
	public static final int FORGET_PASSWORD_REQUEST = 117;//忘记密码
	public static final int RESET_PASSWORD_REQUEST = 118;//重置密码

}
