/*
 * Data holder for one purchasable item, filled field by field by PurchaseUtil from the purchases
 * JSON.
 */
package com.privirix.sdk.addition.purchase;

public class PurchaseItem 
{
	public String sku;
	public String name;
	public String desc;
	public String currency;
	public String price;
	public int type; 
	public int amount;
	public String country;
	public String channel;
	public String price_usd;
	public String icon;
	public String unitName;
	public int isMonth;
}
