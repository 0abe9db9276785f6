/*
 * Gson model of one address search result that also carries values set later: place, lock,
 * coordinates, city name and a free-form address. An item counts as an institution when
 * addressName is non-null and not the literal text "null". getName, getAddress, getAddressFull,
 * getTitle and getType all branch on that test and fall back to street and house otherwise.
 */
package ru.fentador.api.json.SearchAddress;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressItem implements Serializable {

    /**
     * Values returned by getType; public static but not final.
     */
    public static int INSTITUTION = 0;
    public static int HOUSE = 1;

    @SerializedName("AddressID")
    private String addressId;

    @SerializedName("AddressName")
    private String addressName;

    @SerializedName("Name")
    private String street;

    @SerializedName("House")
    private String house;

    /**
     * Set through the setters. getAddressFull appends place when it is non-empty, and lock only
     * when place is null or empty.
     */
    private String lock = null;


    private String place = null;

    public String address = null;

    private Double lat, lng;

    private int type = HOUSE;

    /**
     * addressName is still null while the constructor runs, and Gson fills fields only after the
     * constructor, so type starts as HOUSE. getType recomputes it.
     */
    public AddressItem() {

        if (addressName != null && !addressName.equals("null")) {
            this.type = INSTITUTION;
        }
    }

    public String cityName;

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    /**
     * Picks, in order: addressName if it is real text; else "street, house" when house is real
     * text; else address if street is null; else street. For example, addressName "null", street
     * "Lenina" and house "3" give "Lenina, 3".
     */
    public String getName() {
        return this.addressName != null && !this.addressName.equals("null") ? this.addressName : (this.house != null && !this.house.equals("null") ? this.street + ", " + this.house : (this.street == null && this.address != null ?  this.address : this.street));
    }

    /**
     * The institution branch copies house even when it is the text "null". Neither branch copies
     * addressName, so Address.toString shows only street-based text.
     */
    public Address getAddress() {
        Address address = new Address();
        address.address = this.address;
        if (this.addressName != null && !this.addressName.equals("null")) {
            address.street = this.street;
            address.house = this.house;
        } else {
            address.street = this.street;
            if (this.house != null && !this.house.equals("null")) {
                address.house = this.house;
            }
        }
        return address;
    }

    /**
     * The institution name replaces the street. For example, addressName "Station", house "2" and
     * place "hall" give "Station, 2, hall". A missing house (or the text "null") is left out.
     */
    public String getAddressFull() {
        String address;
        // Suffix ", house", or empty when house is null or "null".
        String house = this.house != null && !this.house.equals("null") ? ", " + this.house : "";

        if (this.addressName != null && !this.addressName.equals("null")) {
            address = this.addressName + house;
        } else {
            address = this.street + house;
        }

        if (this.place != null && this.place.length() > 0) {
            address += ", " + this.place;
        } else if (this.lock != null && this.lock.length() > 0) {
            address += " под. " + this.lock;
        }

        // When street and house are both null, address replaces everything built above, including
        // place or lock.
        if (this.street == null && this.house == null && this.address != null) {
            address = this.address;
        }

        return address;
    }

    public String getTitle() {
        return this.addressName != null && !this.addressName.equals("null") ? this.addressName : null;
    }


    /**
     * Recomputes and stores type on each call instead of relying on the value set in the
     * constructor.
     */
    public int getType() {
        type = HOUSE;
        if (this.addressName != null && !this.addressName.equals("null")) {
            type = INSTITUTION;
        }
        return type;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }
}
