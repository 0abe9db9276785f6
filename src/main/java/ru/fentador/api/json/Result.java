package ru.fentador.api.json;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the status string from a reply.
 */
public class Result {
	@SerializedName("result")
	public String result;

	public String getResult() {
		return result;
	}

	/**
	 * True only for exactly "ok", compared case-sensitively; false when the reply has no result.
	 */
	public boolean isResult() {
		return "ok".equals(result);
	}
}
