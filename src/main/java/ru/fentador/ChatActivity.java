/*
 * Shows the chat for the current city and a given type, and lets the user post to it. Messages are
 * fetched from ChatService.getAll every 10 seconds by a single-thread scheduler, whose task
 * switches to the UI thread; a successful send also refreshes at once. Tapping another user's
 * message puts their name into the input and sets parentMessage, so the next send is a reply; a
 * successful send clears it again. The scheduler is stopped in onPause and replaced in onResume.
 */
package ru.fentador;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import ru.fentador.adapters.Chat;
import ru.fentador.api.CallbackResponse;
import ru.fentador.api.Response;
import ru.fentador.api.json.Chat.GetAll;
import ru.fentador.api.json.Chat.Message;
import ru.fentador.api.json.Empty;
import ru.fentador.api.services.ChatService;
import ru.fentador.car.AbstractGetOrders;
import ru.fentador.lib.Activity;

public class ChatActivity extends AbstractGetOrders {

    ListView listView;
    TextView textViewNull;
    Activity activity;
    ArrayList<Message> messages;
    private ScheduledExecutorService scheduleTaskExecutorChat;
    /**
     * Hash of the message being replied to; it is null for a plain post.
     */
    String parentMessage;
    String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        activity = this;

        final EditText editText = (EditText)findViewById(R.id.editText8);

        type = getIntent().getStringExtra("type");

        // Without a "type" extra the chat is "car" and gets the car title. Any other value gets
        // the general title and is sent as is to both send and getAll.
        if(type == null) {
            this.type = "car";
            setActionBarTitle(getString(R.string.title_chat_car));
        }else {
            setActionBarTitle(getString(R.string.title_chat_all));
        }

        ImageView imageViewSend = (ImageView)findViewById(R.id.imageView34);
        imageViewSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is blocked on the client with a message and never reaches
                // ChatService.
                if(editText.getText().length() > 0){
                    CallbackResponse<Response<Empty>> request = new CallbackResponse<Response<Empty>>();
                    request.setContext(activity);
                    request.setResult(new ru.fentador.api.Result<Response<Empty>>() {
                        @Override
                        public void success(Response<Empty> response) {
                            // The reply target is cleared only on success, so a failed send keeps
                            // it for the next attempt.
                            parentMessage = null;
                            displaySadMessage(getString(R.string.chat_send_true));
                            editText.setText("");
                            update();
                        }

                        @Override
                        public void error(Response<Empty> response) {
                        }
                    });
                    // The city name and token come from the base class, and parentMessage may be
                    // null.
                    ChatService.getService().send(parentMessage, editText.getText().toString(), getCity().getName(), type, getToken(), request);
                }else{
                    displaySadMessage(getString(R.string.chat_null_message));
                }
            }
        });

        listView = (ListView)findViewById(R.id.listView5);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messages because update() builds the adapter from that same
                // list whenever it replaces it.
                if(messages != null && messages.get(position) != null){
                    Message message = messages.get(position);
                    // Tapping your own message does nothing.
                    if(!message.isMy()) {
                        editText.setText(message.getUserName() + ", ");
                        // The cursor goes after the added ", ": for the name Ann the text is "Ann,
                        // " and the cursor lands at 3 + 2 = 5.
                        editText.setSelection(message.getUserName().length() + 2);
                        parentMessage = message.getHash();
                    }
                }
            }
        });

        textViewNull = (TextView)findViewById(R.id.textView167);

        // Polling starts at once (delay 0) and repeats every 10 seconds. onResume, which follows
        // onCreate, shuts this scheduler down and starts a new one.
        this.scheduleTaskExecutorChat = Executors.newScheduledThreadPool(1);
        scheduleTaskExecutorChat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The scheduled task runs on a pool thread, and update() changes views, so it is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    private void update(){
        CallbackResponse<Response<GetAll>> request = new CallbackResponse<Response<GetAll>>();
        request.setContext(activity);
        request.setResult(new ru.fentador.api.Result<Response<GetAll>>() {
            @Override
            public void success(Response<GetAll> response) {
                // The whole list is replaced on every poll, and a new adapter is set each time
                // rather than the old one being updated.
                messages = response.getData().getMessages();

                if(messages.size() > 0) {
                    textViewNull.setVisibility(View.GONE);
                    listView.setAdapter(new Chat(activity, messages));

                    // The last chat id is saved only for the car chat; type is never null here,
                    // because onCreate sets a default.
                    if(type.equals("car"))
                        setKeyInteger("chat_last_id", response.getData().getChatLastId());

                }else{
                    // An empty reply removes the adapter and shows the placeholder text in its
                    // place.
                    listView.setAdapter(null);
                    textViewNull.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void error(Response<GetAll> response) {

            }
        });
        ChatService.getService().getAll(getCity().getName(), type, getToken(), request);
    }

    @Override
    public void onPause() {
        super.onPause();
        // shutdownNow also cancels the queued next run, so no polling happens while the screen is
        // paused.
        scheduleTaskExecutorChat.shutdown();
        scheduleTaskExecutorChat.shutdownNow();
    }

    @Override
    public void onResume() {
         super.onResume();

        // Stopping the old scheduler first, on the first resume the one from onCreate, keeps two
        // schedulers from polling at the same time.
        if(scheduleTaskExecutorChat != null) {
            scheduleTaskExecutorChat.shutdown();
            scheduleTaskExecutorChat.shutdownNow();
        }

        this.scheduleTaskExecutorChat = Executors.newScheduledThreadPool(1);
        // Polling restarts with delay 0, so the chat refreshes right away when the screen returns.
        scheduleTaskExecutorChat.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        update();
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

}
