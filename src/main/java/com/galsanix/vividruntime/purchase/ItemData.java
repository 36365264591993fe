/*
 * Immutable holder built from one item's parsed fields. The five option strings are packed into a
 * five-slot array in argument order, and only the code, name, coin quantity and detail have
 * getters.
 */
package com.galsanix.vividruntime.purchase;

/**
 * One item's information, as item.getInfo gives it.
 */
public final class ItemData {
	private final int itemId;
	private final int appId;
	private final String code;
	private final String name;
	private final String summary;
	private final String detail;
	private final String coinQuantity;
	private final String[] options;

	public ItemData(int itemId, int appId, String code, String name, String summary, String detail,
			String coinQuantity, String option1, String option2, String option3, String option4,
			String option5) {
		this.itemId = itemId;
		this.appId = appId;
		this.code = code;
		this.name = name;
		this.summary = summary;
		this.detail = detail;
		this.coinQuantity = coinQuantity;
		// option1 lands at index 0 and option5 at index 4; null arguments are kept as null
		// entries.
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

	public String getDetail() {
		return detail;
	}
}
