/*
 * Gson model of a chat reply: a list of Message objects plus chat_last_id, which stays 0 when the
 * key is missing.
 */
package ru.fentador.api.json.Chat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAll {
    @SerializedName("messages")
    private ArrayList<Message> messages;
	@SerializedName("chat_last_id")
	private int chat_last_id;

    public ArrayList<Message> getMessages() {
        return messages;
    }

	public int getChatLastId() {
		return chat_last_id;
	}
}
