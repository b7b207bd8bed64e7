package ir.tapsell.plus;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * The HTTP calls of HttpHelper, each on an absolute url with the headers it builds.
 */
public interface HttpApi {
    /** PATCH without a body. */
    @PATCH
    Call<ResponseBody> a(@Url String url, @HeaderMap HashMap<String, String> headers);

    /** GET with the data as query parameters. */
    @GET
    Call<ResponseBody> b(@Url String url, @HeaderMap HashMap<String, String> headers, @QueryMap HashMap<String, String> data);

    /** POST without a body. */
    @POST
    Call<ResponseBody> c(@Url String url, @HeaderMap HashMap<String, String> headers);

    /** POST without a body. */
    @POST
    Call<ResponseBody> d(@Url String url, @HeaderMap HashMap<String, String> headers);

    /** Multipart POST of text parts and one file. */
    @Multipart
    @POST
    Call<ResponseBody> e(@Url String url, @HeaderMap HashMap<String, String> headers, @PartMap HashMap<String, RequestBody> data, @Part MultipartBody.Part file);

    /** PATCH of a form. */
    @FormUrlEncoded
    @PATCH
    Call<ResponseBody> f(@Url String url, @HeaderMap HashMap<String, String> headers, @FieldMap HashMap<String, String> data);

    /** Multipart POST of one file. */
    @Multipart
    @POST
    Call<ResponseBody> g(@Url String url, @HeaderMap HashMap<String, String> headers, @Part MultipartBody.Part file);

    /** POST of the given body. */
    @POST
    Call<ResponseBody> h(@Url String url, @HeaderMap HashMap<String, String> headers, @Body RequestBody body);

    /** POST of a form. */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> i(@Url String url, @HeaderMap HashMap<String, String> headers, @FieldMap HashMap<String, String> data);

    /** Multipart POST of text parts and several files. */
    @Multipart
    @POST
    Call<ResponseBody> j(@Url String url, @HeaderMap HashMap<String, String> headers, @PartMap HashMap<String, RequestBody> data, @Part List<MultipartBody.Part> files);

    /** POST of a form. */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> k(@Url String url, @HeaderMap HashMap<String, String> headers, @FieldMap HashMap<String, String> data);

    /** GET without parameters. */
    @GET
    Call<ResponseBody> l(@Url String url, @HeaderMap HashMap<String, String> headers);
}
