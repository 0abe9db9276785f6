/*
 * Lists cities by name, one row per City from the constructor's list, using the checkbox row
 * layout. getView reuses or inflates the row, sets only the name text, and tags the row with the
 * City so a click handler can read it. The layout's check image is never touched here.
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

public class City extends ArrayAdapter<ru.fentador.api.json.City.City>
{
    /**
     * The same list given to the base adapter; getView reads the City at each position from it.
     */
    private ArrayList<ru.fentador.api.json.City.City> items;

    public City(Context con, ArrayList<ru.fentador.api.json.City.City> arr)
    {
        super(con, R.layout.list_view_checkbox, arr);

        items   = arr;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent)
    {
        View row = v;
        if (row == null){
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_checkbox, null);
        }

        ru.fentador.api.json.City.City i = items.get(pos);

        TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
        // Only the name is set, so any other view in the checkbox layout keeps what the layout or
        // an earlier bind left.
        textViewName.setText(i.getName());

        // Сохраняем объект в ячейке
        row.setTag(i);

        return(row);
    }
}
