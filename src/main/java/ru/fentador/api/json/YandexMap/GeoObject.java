/*
 * Gson model of one geocoder result: name, description, a Point with coordinates, and metadata
 * holding the structured address tree. getAddress walks that tree through MetaDataProperty,
 * GeocoderMetaData, AddressDetails and Country, and flattens it into an AddressItem with street,
 * house, coordinates and city name.
 */
package ru.fentador.api.json.YandexMap;

import com.google.gson.annotations.SerializedName;

import ru.fentador.api.json.SearchAddress.AddressItem;

public class GeoObject {

    @SerializedName("description")
    private String description;

    @SerializedName("name")
    private String name;

    @SerializedName("Point")
    private Point point;

    @SerializedName("metaDataProperty")
    private MetaDataProperty metaDataProperty;

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Point getPoint() {
        return point;
    }

    public MetaDataProperty getMetaDataProperty() {
        return metaDataProperty;
    }

    /**
     * If the first walk throws, the fallback replaces any partly filled item with a fresh one
     * holding only the city name; if the fallback also throws, whatever the first walk left, null
     * or partly filled, is returned.
     */
    public AddressItem getAddress(){
        AddressItem addressItem = null;
        Locality locality;
        try {
            locality = getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getLocality();
            addressItem = new AddressItem();
            // When AdministrativeArea is present, its nested locality overrides Country's direct
            // one; a missing SubAdministrativeArea then throws and sends control to the fallback.
            if (getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAdministrativeArea() != null) {
                locality = getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAdministrativeArea().getSubAdministrativeArea().getLocality();
            }

            // locality is null here when Country has neither Locality nor AdministrativeArea, so
            // this call throws and control reaches the fallback.
            Thoroughfare thoroughfare = locality.getThoroughfare();
            if (thoroughfare != null) {
                addressItem.setStreet(thoroughfare.getThoroughfareName());
                if (thoroughfare.getPremise() != null) {
                    addressItem.setHouse(thoroughfare.getPremise().getPremiseNumber());
                }
            }

            // A missing Point or pos throws here; a malformed pos instead leaves lat or lng null
            // while the item is still returned.
            addressItem.setLat(getPoint().getLat());
            addressItem.setLng(getPoint().getLng());
            addressItem.cityName = locality.getLocalityName();

        } catch (Exception e) {
            e.printStackTrace();
            // Fall back to only the city name
            locality = null;
            try {
                // The fallback takes Country's own locality, else the nested one.
                locality = getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getLocality();
                if (locality == null)
                    locality = getMetaDataProperty().getGeocoderMetaData().getAddressDetails().getCountry().getAdministrativeArea().getSubAdministrativeArea().getLocality();
                addressItem = new AddressItem();
                // cityName stays unset when neither place yields a locality.
                if (locality!=null)
                    addressItem.cityName = locality.getLocalityName();
            } catch (Exception ignored) {
            }
        }

        return addressItem;
    }
}
