/*
 * Renders a single-choice style list of CheckBoxItem, one row each, showing the item's name and a
 * check image that is visible only when the item's isChecked flag is set. getView reuses or
 * inflates the checkbox row and tags it with the item. It never changes isChecked, so toggling is
 * left to whoever handles the row.
 */
package ru.fentador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.lib.adapters.CheckBoxItem;

public class CheckBox extends ArrayAdapter<CheckBoxItem>
{
    private ArrayList<CheckBoxItem> items;

    public CheckBox(Context con, ArrayList<CheckBoxItem> arr)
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

        final CheckBoxItem i = items.get(pos);

        final TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
        final ImageView imageViewChecked = (ImageView) row.findViewById(R.id.imageViewChecked);

        // INVISIBLE rather than GONE keeps the check image's space, so the name does not shift
        // when the mark changes.
        if ( i.isChecked )
        {
            imageViewChecked.setVisibility(View.VISIBLE);
        }
        else
        {
            imageViewChecked.setVisibility(View.INVISIBLE);
        }

        textViewName.setText(i.name);

        // Сохраняем объект в ячейке
        row.setTag(i);

        return(row);
    }
}
