/*
 * Runs a blocking GET on the shared app HTTP client and wraps the status code, message and parsed
 * JSON body in an ApiResponse. Because execute blocks, getRequest must be called off the main
 * thread.
 */
package com.selvevo.mobile.network;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.model.ApiResponse;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpClientRequest {

    private String url;

    public OkHttpClientRequest(String url) {
        this.url = url;
    }

    public ApiResponse getRequest(){
        ApiResponse response = new ApiResponse();
        OkHttpClient client = AppController.getInstance().getMyHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response r = client.newCall(request).execute();
            response.setErrorCode(r.code());
            if (r.isSuccessful()) {
                response.setSuccess(true);
                String rawJson = r.body().string();
                JSONObject jsonObject = new JSONObject(rawJson);
                response.setJsonObject(jsonObject);
            }else{
                response.setErrorMsg(r.message());
                // Error bodies are parsed as JSON too. If the body is not JSON, the catch replaces
                // the HTTP message with the parse error, while the status code set above is kept.
                JSONObject j = new JSONObject(r.body().string());
                response.setJsonObject(j);
                response.setSuccess(false);
            }
        } catch (IOException | JSONException e) {
            response.setErrorMsg(e.getMessage());
            response.setSuccess(false);
            e.printStackTrace();
        }
        return response;
    }


}
