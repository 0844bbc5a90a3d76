package com.draritro.overseasdk.api;

/**
 * Server的url常量
 * 类名：ApiUrls.java
 */
public class ApiUrls {

	//繁体区的api urls
	public static final String[] twUrls = {
		"http://api-tw.service-a.example/" ,
		"http://api-tw-1.service-b.example/" ,
		"http://api-tw-2.service-b.example/",
		"http://api-tw.service-b.example/",
		"http://apisdk.service-a.example/" };
	
	//马来配置 //存放api url
	public static final String[] bmUrls = {
		"http://apibm1.service-a.example/",
		"http://apibm.service-a.example/",
		"http://apisdkbm.service-a.example/",
		"http://apien.service-a.example/"};

}
