/*
 * Gson model of an events batch: the Event list plus last_id, kept as the string it arrives as.
 */
package ru.fentador.api.json.Events;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Events {
	@SerializedName("events")
	private ArrayList<Event> events;

	@SerializedName("last_id")
	private String last_id;

	public ArrayList<Event> getEvents() {
		return events;
	}

	public String getLastId() {
		return last_id;
	}
}
