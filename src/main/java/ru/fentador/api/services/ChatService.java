/*
 * Builds a fresh Retrofit Chat client per call against Api.getBaseUrl(), leaving the adapter's log
 * level at its default.
 */
package ru.fentador.api.services;

import retrofit.RestAdapter;

import ru.fentador.api.Api;
import ru.fentador.api.interfaces.Chat;

public class ChatService {

    public static Chat getService() {
        return new RestAdapter.Builder()
                .setEndpoint(Api.getBaseUrl())
                .build()
                .create(Chat.class);
    }

}
