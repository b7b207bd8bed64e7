/*
 * Declares the Retrofit calls made through ApiClient's clients: GET with or without query
 * parameters, a form-encoded POST, and multipart POSTs with one or several file parts. Each call
 * returns the raw ResponseBody for the caller to read and parse.
 */
package ir.zendatia.papillon.papillonchef;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The HTTP calls of the legacy JSONParser and StoryNet, each on an absolute url.
 */
public interface ApiInterface {
    /**
     * Each entry of headers becomes a request header. Each entry of data is appended to the url's
     * query string.
     */
    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap HashMap<String, String> headers, @QueryMap HashMap<String, String> data);

    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap HashMap<String, String> headers);

    /**
     * Each entry of data becomes a field of the url-encoded form body.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> post(@Url String url, @HeaderMap HashMap<String, String> headers, @FieldMap HashMap<String, String> data);

    /**
     * Each data entry is sent as a named part next to the single file part.
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadFile(@Url String url, @HeaderMap HashMap<String, String> headers, @PartMap HashMap<String, RequestBody> data, @Part MultipartBody.Part file);

    /**
     * Same as uploadFile, but every part in files is sent.
     */
    @Multipart
    @POST
    Call<ResponseBody> uploadMultiFile(@Url String url, @HeaderMap HashMap<String, String> headers, @PartMap HashMap<String, RequestBody> data, @Part List<MultipartBody.Part> files);
}
