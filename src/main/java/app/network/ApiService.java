/*
 * Declares the HTTP calls the app makes through Retrofit. Each takes its target URL at call time
 * and answers with the common BaseServerResponse envelope, which the Gson converter set up in
 * RetrofitManager parses.
 */
package app.network;

import com.wellelor.input_sogou.network.client.BaseServerResponse;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {

    /**
     * Multipart POSTs also pass through HeaderInterceptor, which adds its headers and leaves the
     * multipart body as it is.
     */
    @Multipart
    @POST
    Call<BaseServerResponse> uploadMultipart(@Url String url, @PartMap Map<String, RequestBody> params);

    /**
     * Sends prebuilt parts as they are, for example file parts made with
     * MultipartBody.Part.createFormData.
     */
    @Multipart
    @POST
    Call<BaseServerResponse> uploadParts(@Url String url, @Part List<MultipartBody.Part> parts);

    /**
     * The Gson converter serializes the object, and HeaderInterceptor then resends that body as
     * JSON text.
     */
    @POST
    Call<BaseServerResponse> postJson(@Url String url, @Body Object data);

    @GET
    Call<BaseServerResponse> get(@Url String url);

    /**
     * Each map entry becomes one query parameter, taken from the value's string form.
     */
    @GET
    Call<BaseServerResponse> getWithQuery(@Url String url, @QueryMap Map<String, Object> data);
}
