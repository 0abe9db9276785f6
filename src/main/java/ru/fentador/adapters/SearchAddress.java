/*
 * Feeds address search results to a list view. getView reuses a recycled row or inflates the row
 * layout, then writes the item's name and attaches the item as the row's tag.
 */
package ru.fentador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.api.json.SearchAddress.AddressItem;

/**
 * Address search results, one row per item in list order, each showing the item's name.
 */
public class SearchAddress extends ArrayAdapter<AddressItem>
{
    private ArrayList<AddressItem> items;

    public SearchAddress(Context con, ArrayList<AddressItem> arr)
    {
        super(con, R.layout.list_view_search_address, arr);

        items   = arr;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent)
    {
        View row = v;
        if (row == null){
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_search_address, null);
        }

        AddressItem i = items.get(pos);

        TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
        textViewName.setText(i.getName());

        // The tag carries the whole AddressItem, so code that gets the row, such as a click
        // handler, can read the item back without looking it up by position.
        row.setTag(i);

        return(row);
    }
}
