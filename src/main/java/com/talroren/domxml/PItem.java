/*
 * One recharge item's attributes as strings; it is Serializable so Paylist can write its item list
 * into a Parcel.
 */
package com.talroren.domxml;

import java.io.Serializable;

/**
 * 充值列表中的一项
 */
public class PItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String title;
	public String type;
	public String money;
	public String destmoney;
	public String url;
}
