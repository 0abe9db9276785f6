/*
 * Shows an event's title and body, read from the "title" and "text" string extras of the Intent
 * that started this activity, with a home button that returns to MainActivity.
 */
package ru.fentador.events;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.fentador.MainActivity;
import ru.fentador.R;
import ru.fentador.lib.Activity;

public class InfoActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_info);

        TextView textViewTitle = (TextView)findViewById(R.id.textView128);
        textViewTitle.setText(getIntent().getStringExtra("title"));

        TextView textViewText = (TextView)findViewById(R.id.textView129);
        textViewText.setText(getIntent().getStringExtra("text"));

        Button buttonHome = (Button)findViewById(R.id.button11);
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InfoActivity.this, MainActivity.class);
                // CLEAR_TOP means that if MainActivity is already in the task, the activities
                // above it are removed instead of a second copy being stacked on top. finish()
                // then also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
