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

	public String getStatus() {
		return message;
	}

	public String getState() {
		return message;
	}

	public String getRetCode() {
		return message;
	}

	public String getStatusCode() {
		return message;
	}

	public String getResult() {
		return message;
	}

	// 数据
	public String getData() {
		return result;
	}

	public String getBody() {
		return result;
	}

	public String getContent() {
		return result;
	}

	public String getMessage() {
		return result;
	}
}
