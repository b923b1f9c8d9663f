package com.belrovia.Util;

/**
 * 缓存文件名唯一标识
 */
public class SaveObjectName {
	
	/* 缓存用户信息 */
	public static String USERINFO = "用户信息";
}
