/*
 * Holds who buys which item, on which server and under which order, and flattens all of that into
 * a string map for the map-based addition APIs.
 */
package com.privirix.sdk.addition.purchase;

import java.util.HashMap;
import java.util.Map;

/**
 * One purchase of an item. preOrder is set by PurchaseUtil.PrePurchase from the server's answer.
 */
public class PurchaseTransaction
{
	public String uid;
	public String role;
	public String server;
	public String order;
	public String preOrder;
	public PurchaseItem item;

	public PurchaseTransaction(String uid, String role, String server, String order, PurchaseItem item)
	{
		this.uid = uid;
		this.role = role;
		this.server = server;
		this.order = order;
		this.item = item;
	}

	public Map<String, String> toMap()
	{
		// Reading item's fields requires item to be non-null. A null uid, role, server or order is
		// stored as a null value in the HashMap rather than being left out.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("role", role);
		map.put("server", server);
		map.put("order", order);
		map.put("sku", item.sku);
		// type and amount go through String.valueOf, so an amount of 300 becomes the string 300;
		// price is already a string and is copied unchanged.
		map.put("type", String.valueOf(item.type));
		map.put("amount", String.valueOf(item.amount));
		map.put("price", item.price);
		return map;
	}
}
