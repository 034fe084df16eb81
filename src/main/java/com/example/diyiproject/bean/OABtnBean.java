/*
 * Holds a title and two int ids for a button, set at construction. There is no no-arg constructor.
 */
package com.example.diyiproject.bean;

public class OABtnBean {
	private String title;
	private int imgId;
	private int btnId;

	public OABtnBean(String title, int imgId, int btnId) {
		this.title = title;
		this.imgId = imgId;
		this.btnId = btnId;
	}

	public int getBtnId() {
		return btnId;
	}

	public int getImgId() {
		return imgId;
	}

	public String getTitle() {
		return title;
	}

	public void setBtnId(int btnId) {
		this.btnId = btnId;
	}

	public void setImgId(int imgId) {
		this.imgId = imgId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
