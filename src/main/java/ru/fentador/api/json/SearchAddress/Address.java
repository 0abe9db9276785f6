/*
 * Plain address holder whose toString builds the display text from the street, the house, or a
 * free-form fallback.
 */
package ru.fentador.api.json.SearchAddress;

public class Address {

    public String street;
    public String house;
    public String address = null;

    @Override
    public String toString() {
        // Gives "street, house" whenever house is set; otherwise it uses address only when street
        // is null, and street in all other cases.
        return this.house != null ? this.street + ", " + this.house : (this.street == null && this.address != null ? this.address : this.street);
    }

}
