/*
 * Gson model of a reply that carries a single url string.
 */
package ru.fentador.api.json;

import com.google.gson.annotations.SerializedName;

public class Url {
	@SerializedName("url")
	public String url;

	public String getUrl() {
		return url;
	}
}
