/*
 * Receives the address found by a map lookup, or its error message.
 */
package ru.fentador.maps;

import ru.fentador.api.json.SearchAddress.AddressItem;

public interface Callback {
    void success(AddressItem address);
    void error(String error);
}
