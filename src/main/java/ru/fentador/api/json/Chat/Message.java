/*
 * Gson model of one chat message with its text, date string, sender name and image, and a hash;
 * is_my arrives as an integer flag.
 */
package ru.fentador.api.json.Chat;

import com.google.gson.annotations.SerializedName;

public class Message {
	@SerializedName("message")
	private String message;
	@SerializedName("date")
	private String date;
	@SerializedName("is_my")
	private int is_my;
	@SerializedName("user_image")
	private String user_image;
	@SerializedName("user_name")
	private String user_name;
	@SerializedName("hash")
	private String hash;

	public String getMessage() {
		return message;
	}

	public String getUserName() {
		return user_name;
	}

	public String getUserImage() {
		return user_image;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Only the value 1 counts as the reader's own message; 0, a missing key or any other number
	 * gives false.
	 */
	public boolean isMy() {
		return is_my == 1;
	}

	public String getHash() {
		return hash;
	}
}
