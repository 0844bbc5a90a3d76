package com.draritro.overseasdk.api;

/**
 * Server的url常量
 * 类名：ApiUrls.java
 */
public class ApiUrls {

	//繁体区的api urls
	public static final String[] twUrls = {
		"https://api-tw.service-a.example/" ,
		"https://api-tw-1.service-b.example/" ,
		"https://api-tw-2.service-b.example/",
		"https://api-tw.service-b.example/",
		"https://apisdk.service-a.example/" };
	
	//马来配置 //存放api url
	public static final String[] bmUrls = {
		"https://apibm1.service-a.example/",
		"https://apibm.service-a.example/",
		"https://apisdkbm.service-a.example/",
		"https://apien.service-a.example/"};

}
