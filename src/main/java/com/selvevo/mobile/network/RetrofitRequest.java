package com.selvevo.mobile.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvevo.mobile.AppController;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitRequest {

    private final Retrofit retrofit;

    private RetrofitRequest() {
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        Gson gson = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Retrofit rejects a base URL not ending in "/". Scalars comes first so String and
        // primitive bodies bypass Gson. Callbacks run on the main thread, as the presenters touch
        // views in them (Retrofit does so by itself only where the VM reports itself as Dalvik).
        retrofit = new Retrofit.Builder()

                .baseUrl("https://backend.example/")
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
    }

    /**
     * Builds a new Retrofit on every call; only the OkHttpClient from AppController is shared.
     */
    public static synchronized RetrofitRequest getInstance() {

        return new RetrofitRequest();
    }

    public ApiEndPoint getApi() {
        return retrofit.create(ApiEndPoint.class);

    }


}
