/*
 * Immutable pair of strings set at construction and read through getters; it does no parsing or
 * checking of its own.
 */
package com.example.diyiproject.entity;

/**
 * 服务器返回结果：code 为 Message 字段（"OK"），message 为 Result 字段的数据
 */
public class ApiResult {
	private String code;
	private String message;

	public ApiResult(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
