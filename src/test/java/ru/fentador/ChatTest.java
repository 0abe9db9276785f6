/*
 * One end-to-end chat scenario. A second user, signed in only on the backend, posts to the general
 * chat. The device user opens that chat from the start screen and replies by tapping the message.
 * The device user then posts into the drivers' chat. The backend's stored messages and events, and
 * the app's remembered last id, are checked along the way.
 */
package ru.fentador;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.fentador.stub.Accounts;
import ru.fentador.stub.Backend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** City chat: the general chat from the home screen, and the drivers' chat. */
public class ChatTest extends AppTest {

    @Test
    public void generalAndDriversChat() throws Exception {
        Backend.User me = signedIn("79000000034");
        homeCity(me, 1);
        Backend.User other = backend.user("79000000035");
        backend.signIn(other);
        // Gives the other user a name, which the app later puts in front of the reply when the row
        // is tapped.
        post("v1/user/setSetting", "user_name", "Ира", "last_name", "", "car_model", "", "car_number", "", "token", other.token);
        post("v1/chat/send", "message", "Кто едет в центр?", "city", "Чебоксары", "type", "all", "token", other.token);

        prefs().edit().putString("referral", "1").commit();
        // The click only asks for ChatActivity. waitStarted catches that intent and start builds
        // the screen with it, so the general chat's extras arrive.
        start(StartActivity.class).findViewById(R.id.imageView42).performClick();
        ChatActivity chat = start(ChatActivity.class, waitStarted(ChatActivity.class));
        ListView list = chat.findViewById(R.id.listView5);
        waitFor("the general chat", () -> list.getAdapter() != null);
        // Tapping the other user's message addresses the reply, prefilling the field with the name
        // and a comma.
        shadowOf(list).performItemClick(0);
        EditText text = chat.findViewById(R.id.editText8);
        assertEquals("Ира, ", text.getText().toString());
        text.append("я еду");
        chat.findViewById(R.id.imageView34).performClick();
        // Two rows: the original message and the reply just sent.
        waitFor("the reply", () -> list.getAdapter().getCount() == 2);
        assertEquals(context().getString(R.string.chat_send_true), ShadowToast.getTextOfLatestToast());
        // Index 1 is the reply, because the message posted at setup is stored first. The reply's
        // parent links it to that message's hash.
        Accounts.Message reply = backend.accounts.messages.get(1);
        assertEquals("Ира, я еду", reply.text);
        assertEquals(backend.accounts.messages.get(0).hash, reply.parent);
        // The reply creates an event for the author of the message it answers.
        assertEquals(other, backend.events.get(0).user);

        // Opened with an intent carrying no extras, which gives the drivers' chat here.
        ChatActivity drivers = start(ChatActivity.class, new Intent(context(), ChatActivity.class));
        ListView driversList = drivers.findViewById(R.id.listView5);
        // textView167 is shown while the loaded list is empty.
        waitFor("the empty drivers' chat", () -> drivers.findViewById(R.id.textView167).getVisibility() == View.VISIBLE);
        ((EditText) drivers.findViewById(R.id.editText8)).setText("Свободен у вокзала");
        drivers.findViewById(R.id.imageView34).performClick();
        waitFor("the drivers' chat", () -> driversList.getAdapter() != null && driversList.getAdapter().getCount() == 1);
        // A message posted in the drivers' chat is stored with type car.
        assertEquals("car", backend.accounts.messages.get(2).type);
        // The app remembers under chat_last_id the id of the last message it received.
        assertEquals(backend.accounts.messages.get(2).id, prefs().getInt("chat_last_id", 0));
    }
}
