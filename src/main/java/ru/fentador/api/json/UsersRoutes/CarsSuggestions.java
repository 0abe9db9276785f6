/*
 * Gson target holding the list read from the "suggestions" key; the getter returns that stored
 * list itself, or null when the key is missing.
 */
package ru.fentador.api.json.UsersRoutes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CarsSuggestions {

    @SerializedName("suggestions")
    private ArrayList<Suggestion> suggestions;

    public ArrayList<Suggestion> getSuggestions() {
        return suggestions;
    }
}
