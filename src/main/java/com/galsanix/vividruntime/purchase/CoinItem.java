package com.galsanix.vividruntime.purchase;

/**
 * コインAPIレスポンスのコイン情報
 */
public final class CoinItem {
	private final int      id;
	/**
	 * The quantity is kept as the string read from the JSON and is not parsed into a number.
	 */
	private final String  quantity;

	/**
	 * コンストラクタ
	 * @param id       コインID
	 * @param quantity コイン数
	 */
	public CoinItem(int id, String quantity) {
		this.id       = id;
		this.quantity = quantity;
	}

	/**
	 * @return コインID
	 */
	public final int getId() {
		return id;
	}

	/**
	 * @return コイン数
	 */
	public final String getQuantity() {
		return quantity;
	}
}
