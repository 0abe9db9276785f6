/*
 * Renders CheckBoxItem rows whose check mark can be toggled in place by tapping the row body.
 * getView reuses or inflates the checkbox row, shows the check image from isChecked, and sets the
 * name. When the item allows item clicks it attaches a listener that flips both the image and the
 * item's isChecked field. Because the flag lives on the item, a row rebuilt after scrolling reads
 * the toggled state again. The row is tagged with its item.
 */
package ru.fentador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.lib.adapters.CheckBoxItem;

public class CheckBoxMulti extends ArrayAdapter<CheckBoxItem>
{
    private ArrayList<CheckBoxItem> items;

    public CheckBoxMulti(Context con, ArrayList<CheckBoxItem> arr)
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

        final RelativeLayout relativeLayout = (RelativeLayout) row.findViewById(R.id.relativeLayout);
        final TextView textViewName = (TextView) row.findViewById(R.id.textViewName);
        final ImageView imageViewChecked = (ImageView) row.findViewById(R.id.imageViewChecked);

        // INVISIBLE keeps the image's space, so the name text stays in place whether or not the
        // mark shows.
        if ( i.isChecked )
        {
            imageViewChecked.setVisibility(View.VISIBLE);
        }
        else
        {
            imageViewChecked.setVisibility(View.INVISIBLE);
        }

        textViewName.setText(i.name);

        // Переключаем отметку по нажатию на ячейку
        if ( i.isItemClick )
        {
            // A new listener is attached on every bind, replacing one left from an earlier item on
            // a recycled row, and it captures this call's item and image view.
            relativeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tap updates the image at once and writes the new state back to the item,
                    // so no notifyDataSetChanged is needed to show it. For example an unchecked
                    // item becomes checked with the image visible.
                    if ( i.isChecked )
                    {
                        imageViewChecked.setVisibility(View.INVISIBLE);

                        i.isChecked = false;
                    }
                    else
                    {
                        imageViewChecked.setVisibility(View.VISIBLE);

                        i.isChecked = true;
                    }
                }
            });
        }
        else
        {
            // A recycled row drops the listener it got for an earlier item.
            relativeLayout.setOnClickListener(null);
            relativeLayout.setClickable(false);
        }

        // The tag gives click code outside the adapter the item whose isChecked this row toggles.
        row.setTag(i);

        return(row);
    }
}
