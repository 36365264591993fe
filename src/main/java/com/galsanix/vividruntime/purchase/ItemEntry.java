/*
 * Immutable row of the item list, lighter than ItemData: it has no app id or detail, and exposes
 * only the code, name and coin quantity.
 */
package com.galsanix.vividruntime.purchase;

/**
 * One row of the item list: an item of the shop.
 */
public final class ItemEntry {
	private final int id;
	private final String code;
	private final String name;
	private final String summary;
	private final String coinQuantity;
	private final String[] options;

	public ItemEntry(int id, String code, String name, String summary, String coinQuantity,
			String option1, String option2, String option3, String option4, String option5) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.summary = summary;
		this.coinQuantity = coinQuantity;
		// Options keep their argument order, option1 at index 0 and option5 at index 4.
		this.options = new String[] {option1, option2, option3, option4, option5};
	}

	public String getItemCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	/** @return the price: the item's coin quantity */
	public String getPrice() {
		return coinQuantity;
	}
}
