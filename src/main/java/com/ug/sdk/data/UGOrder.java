/*
 * Describes one game purchase: the buying role and its server, the VIP value, the product with its
 * price and currency, a game-side order ID, a notify URL, free-form extra text, and a result once
 * one is attached. Every field is set and read through plain accessors with no validation. Being
 * Serializable, an order can be written out and read back as one object.
 */
package com.ug.sdk.data;

import java.io.Serializable;

/**
 * 游戏订单信息
 */
public class UGOrder implements Serializable {

	/**
	 * Fixed ID, so serialized orders are matched by this value rather than one computed from the
	 * class shape. Incompatible field changes still need care.
	 */
	private static final long serialVersionUID = -4874446542923682179L;

	/**
	 * Default pay type, used unless setPayType changes it.
	 */
	private final static int PAY_TYPE_GOOGLE = 1;

	/**
	 * Default order type, used unless setOrderType changes it.
	 */
	private final static int ORDER_TYPE_GAMECHARGE = 1;

	/**
	 * Stored as int but exposed as Integer. Passing null to setOrderType or setPayType throws
	 * NullPointerException when it is unboxed.
	 */
	private int orderType = ORDER_TYPE_GAMECHARGE;
	private int payType = PAY_TYPE_GOOGLE;

	private String roleID;
	private String roleName;
	private String roleLevel;

	private String serverID;
	private String serverName;

	private String vip;

	private String productID;
	private String productName;
	private String productDesc;
	/**
	 * Stays null until setPrice is called, so callers that unbox getPrice must check for null
	 * first.
	 */
	private Integer price;
	private String currency;

	private String extra;

	private String payNotifyUrl;

	private String cpOrderID;

	/**
	 * Null until setOrderResult is called.
	 */
	private UGOrderResult orderResult;

	public String getCpOrderID() {
		return cpOrderID;
	}

	public String getCurrency() {
		return currency;
	}

	public String getExtra() {
		return extra;
	}

	public UGOrderResult getOrderResult() {
		return orderResult;
	}

	public Integer getOrderType() {
		return orderType;
	}

	public String getPayNotifyUrl() {
		return payNotifyUrl;
	}

	public Integer getPayType() {
		return payType;
	}

	public Integer getPrice() {
		return price;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public String getProductID() {
		return productID;
	}

	public String getProductName() {
		return productName;
	}

	public String getRoleID() {
		return roleID;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getServerID() {
		return serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public String getVip() {
		return vip;
	}

	public void setCpOrderID(String cpOrderID) {
		this.cpOrderID = cpOrderID;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setOrderResult(UGOrderResult orderResult) {
		this.orderResult = orderResult;
	}

	public void setOrderType(Integer orderType) {
		this.orderType = orderType;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public void setPayType(Integer payType) {
		this.payType = payType;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

}
