/*
 * Holds one entry of the main list as plain fields, filled one by one through setters and read
 * back through getters. The only derived value is the icon bitmap, which is set separately from
 * the text fields.
 */
package com.dormeto.autoclub.entity;

import android.graphics.Bitmap;

/**
 * 主界面列表中的一项
 */
public class AutoClub {

	private String id;
	private String sign;
	private String localName; // 名称
	private String iconUrl; // 图标网址
	private String iconName; // 图标名
	private String softName; // 软件名称
	private String packageName; // 应用程序包名
	private String activityName; // 应用程序类名
	private String softUrl; // 软件网址
	private Bitmap icon; // 图标

	public void setId(String id) {
		this.id = id;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	/**
	 * localName is the text MainGvAdapter puts in each grid cell's tv_name.
	 */
	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getSoftName() {
		return softName;
	}

	public void setSoftName(String softName) {
		this.softName = softName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getSoftUrl() {
		return softUrl;
	}

	public void setSoftUrl(String softUrl) {
		this.softUrl = softUrl;
	}

	/**
	 * Returns null until setIcon has been called.
	 */
	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
}
