/*
 * Parses the server's payment options. parseBody overrides JsonResponse's hook and turns each
 * entry of the "options" array into a StringPair of its type and name. getOptions returns these in
 * array order.
 */
package com.galsanix.vividruntime.purchase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseOptionsResponse extends JsonResponse {

	private ArrayList options;
	
	public PurchaseOptionsResponse(String body) throws JSONException {
		super(body);
	}

	@Override
	protected final void parseBody() throws JSONException {
		JSONArray optionArray = json.getJSONArray("options");
		int length = optionArray.length();
		// options stays null, not empty, for an empty array. A missing "options", "type" or "name"
		// throws JSONException.
		if (0 < length) {
			this.options = new ArrayList();
			for (int i = 0; i < length; ++i) {
				JSONObject jsonObject = optionArray.getJSONObject(i);
				String optionType = jsonObject.getString("type");
				String optionText = jsonObject.getString("name");
				// The type is the key and the name the value, so getKey() yields the type, as
				// PaymentSelectListener uses it for settlementType.
				this.options.add(new StringPair(optionType, optionText));
			}
		}
	}
	
	public final ArrayList getOptions() {
		return this.options;
	}
}
