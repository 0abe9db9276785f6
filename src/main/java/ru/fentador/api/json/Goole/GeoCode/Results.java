/*
 * Gson model of a geocode reply, a status plus result items; getAddressItems turns each item into
 * an AddressItem that holds street, house and coordinates.
 */
package ru.fentador.api.json.Goole.GeoCode;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.fentador.api.json.Goole.GeoCode.AddressComponent.AddressComponent;
import ru.fentador.api.json.SearchAddress.AddressItem;

public class Results {
	@SerializedName("status")
	private String status;
	@SerializedName("results")
	private ArrayList<Item> results;

	public String getStatus() {
		return status;
	}

	public ArrayList<Item> getResults() {
		return results;
	}

    public ArrayList<AddressItem> getAddressItems() {
        ArrayList<AddressItem> list = new ArrayList<AddressItem>();

		// A status other than exactly "OK", or no items, gives an empty list rather than null.
		if (status.equals("OK") && results != null && results.size() > 0) {
			for (Item item : results) {
				AddressItem ai = new AddressItem();

				// Every type of every component is checked, so when two components both carry
				// route, the later one sets the street.
				for (AddressComponent component : item.getAddressComponents()) {
					for (String type : component.getTypes()) {
						if (type.equals("street_number"))
							ai.setHouse(component.getShortName());

						if (type.equals("route"))
							ai.setStreet(component.getShortName());
					}
				}

				// Coordinates are copied only when geometry is present; otherwise the AddressItem
				// keeps its starting lat and lng.
				if (item.getGeometry() != null) {
					ai.setLng(item.getGeometry().getLocation().getLng());
					ai.setLat(item.getGeometry().getLocation().getLat());
				}

				list.add(ai);
			}
		}

        return list;
    }
}
