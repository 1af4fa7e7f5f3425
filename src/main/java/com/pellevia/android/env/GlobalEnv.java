package com.pellevia.android.env;

public class GlobalEnv {

    //当前版本
    public static final String VERSION = "1.1.6";

    //是否是debug版本
    public final static boolean DEBUG = false;
    
    /**
     * Unlike the constants above, this is a mutable static flag that any code can set or clear.
     */
    public static boolean SETTING_CHANGE = false;
    
	/**
	 * 微信App Id 和 App Secret
	 */
	public static String WeixinAppId = "YOUR_WEIXIN_APP_ID";
	public static String WeixinSecret = "YOUR_WEIXIN_APP_SECRET";
	
	/**
	 * QQ APP Id 和 APP KEY
	 */
	public static String QQId = "YOUR_QQ_APP_ID";
	public static String QQKey = "YOUR_QQ_APP_KEY";
	
}
