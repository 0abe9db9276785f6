/*
 * Gson model of an address search response: the "result" array as a list of AddressItem.
 */
package ru.fentador.api.json.SearchAddress;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Result {

    @SerializedName("result")
    private ArrayList<AddressItem> items;

    public ArrayList<AddressItem> getItems() {
        return items;
    }
}
