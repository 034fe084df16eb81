/*
 * Immutable triple of message, error code and result; the getters rename them, so getStatus
 * returns the message and getData returns the result.
 */
package com.example.diyiproject.model;

/**
 * 服务器返回结果：message 为状态（"OK"），errorCode 为错误码（成功时为""），result 为数据
 */
public class ApiResponse {
	private String message;
	private String errorCode;
	private String result;

	public ApiResponse(String message, String errorCode, String result) {
		this.message = message;
		this.errorCode = errorCode;
		this.result = result;
	}

	public String getStatus() {
		return message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getData() {
		return result;
	}
}
