/*
 * Immutable status and data pair; getCode returns the stored message and getData the stored
 * result, with no parsing or checks.
 */
package com.example.diyiproject.model;

/**
 * 服务器返回的 {"Message":…, "Result":…}：Message 为状态码（"OK"、"A00003"…），Result 为数据
 */
public class ParsedResponse {
	private String message;
	private String result;

	public ParsedResponse(String message, String result) {
		this.message = message;
		this.result = result;
	}

	// 状态
	public String getCode() {
		return message;
	}

	// 数据
	public String getData() {
		return result;
	}
}
