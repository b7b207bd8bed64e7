package com.quabemex.papad;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit calls that each take a full URL, so the client's base URL is not used. The form
 * variants send the map as url-encoded fields, and every call returns the raw body.
 */
interface ApiService {
    @POST
    @FormUrlEncoded
    Call<ResponseBody> postForm(@Url String url, @FieldMap HashMap<String, String> params);

    @PATCH
    Call<ResponseBody> patchUrl(@Url String url);

    @PATCH
    @FormUrlEncoded
    Call<ResponseBody> patchForm(@Url String url, @FieldMap HashMap<String, String> params);
}
