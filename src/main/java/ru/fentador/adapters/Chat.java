/*
 * Shows chat messages in a list, one row per Message, with the sender's name, date, message text
 * and sender image. getView reuses the recycled row or inflates the chat row layout, and fills the
 * views from the message at the given position. It tags the row with that Message and turns off
 * clickability on the user's own messages.
 */
package ru.fentador.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import ru.fentador.R;
import ru.fentador.api.json.Chat.Message;

public class Chat extends  ArrayAdapter<Message> {

    /**
     * The same list passed to the base adapter; getView reads from it by position.
     */
    private ArrayList<Message> items;

    public Chat(Context con, ArrayList<Message> arr)
    {
        super(con, R.layout.list_view_chat, arr);

        items   = arr;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent)
    {
        View row = v;
        if (row == null){
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_view_chat, null);
        }

        Message m = items.get(pos);

        TextView textViewUserName = (TextView) row.findViewById(R.id.textView70);
        textViewUserName.setText(m.getUserName());

        TextView textViewDate = (TextView) row.findViewById(R.id.textView71);
        textViewDate.setText(m.getDate());

        TextView textViewMessage = (TextView) row.findViewById(R.id.textViewName);
        textViewMessage.setText(m.getMessage());

        // The image is loaded only when the message has an image URL. ImageLoader.getInstance()
        // must already be initialised with a configuration, or displayImage throws.
        if ( m.getUserImage() != null )
        {
            ImageView imageView = (ImageView) row.findViewById(R.id.imageView43);
            ImageLoader.getInstance().displayImage(m.getUserImage(), imageView);
        }

        // Сохраняем объект в ячейке
        row.setTag(m);

        // Own messages are marked not clickable so taps on them are not taken as clicks on the
        // row.
        if ( m.isMy() ){
            row.setClickable(false);
        }

        return(row);
    }

}
