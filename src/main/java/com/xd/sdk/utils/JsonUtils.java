/*
 * Thin wrappers over JsonParser with a new parser per call: both parsing methods catch any
 * exception, print it, log the input text and return null, while toJson lets exceptions propagate
 * to its caller.
 */
package com.xd.sdk.utils;

import java.lang.reflect.Type;

import unnamed.JsonParser;

public class JsonUtils {

	public static <T> T getJson(String jsondata, Class<T> classOfT) {
		T obj = null;
		try {
			JsonParser gson = new JsonParser();
			obj = gson.fromJson(jsondata, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
			L.e(jsondata);
		}
		return obj;

	}

	public static <T> T getJson(String jsondata, Type typeOfT) {
		T obj = null;
		try {
			JsonParser gson = new JsonParser();
			obj = gson.fromJson(jsondata, typeOfT);

		} catch (Exception e) {
			e.printStackTrace();
			L.e(jsondata);
		}
		return obj;
	}
	
	

	public static String toJson(Object object) {
		JsonParser gson = new JsonParser();
		return gson.toJson(object);
	}
}
