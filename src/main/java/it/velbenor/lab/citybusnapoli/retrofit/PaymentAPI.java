/*
 * Gives callers a Retrofit client for the payment endpoints, built once and shared. On first use
 * getApi builds the Retrofit instance under the class lock, with Gson conversion and an OkHttp
 * client whose interceptor adds the client headers to every request. Each call then returns a
 * fresh proxy of the API interface. Each method returns a Call that the caller must enqueue or
 * execute, and the reply is parsed into ApiResponse.
 */
package it.velbenor.lab.citybusnapoli.retrofit;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;

import it.velbenor.lab.citybusnapoli.GiraApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class PaymentAPI {
    public static final int CONNECTION_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;
    /**
     * Set before its retrofit field is filled, but only inside the synchronized block, so no other
     * caller reads it half built.
     */
    private static PaymentAPI instance;
    private Retrofit retrofit;

    /**
     * The instance is built once under the class lock, and later calls reuse it. This client is
     * configured from paymentBaseUrl, while RestAPI uses baseUrl.
     */
    public static API getApi() {
        PaymentAPI paymentAPI;
        synchronized (PaymentAPI.class) {
            if (instance == null) {
                PaymentAPI api = new PaymentAPI();
                instance = api;
                Retrofit.Builder builder = new Retrofit.Builder();
                // Retrofit rejects a base URL whose path does not end in a slash. paymentBaseUrl
                // is used as given, so it must already end with one.
                builder.baseUrl(GiraApplication.paymentBaseUrl);
                builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
                OkHttpClient.Builder oKHttpClientBuilder = new OkHttpClient.Builder();
                // The 60 second read timeout is set directly and does not come from READ_TIMEOUT.
                oKHttpClientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
                oKHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
                // Adds the client headers to every request
                oKHttpClientBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public final Response intercept(Interceptor.Chain interceptorChain) throws IOException {
                        Request.Builder requestBuilder;
                        // Both branches set the same three headers, and debug builds also send
                        // TEST: 1. header replaces any header of the same name already on the
                        // request.
                        if (GiraApplication.debugEnabled) {
                            Request request = interceptorChain.request();
                            Request.Builder newBuilder = request.newBuilder();
                            newBuilder.header("APP-KEY", GiraApplication.hmacToken);
                            newBuilder.header("CLIENT-BUILD", "" + GiraApplication.appCode);
                            newBuilder.header("CLIENT-OS", "0");
                            newBuilder.header("TEST", "1");
                            requestBuilder = newBuilder;
                            // Keeps the original method and body, so POST form bodies pass through
                            // unchanged.
                            newBuilder.method(request.method(), request.body());
                        } else {
                            Request request = interceptorChain.request();
                            Request.Builder newBuilder = request.newBuilder();
                            newBuilder.header("APP-KEY", GiraApplication.hmacToken);
                            newBuilder.header("CLIENT-BUILD", "" + GiraApplication.appCode);
                            newBuilder.header("CLIENT-OS", "0");
                            requestBuilder = newBuilder;
                            newBuilder.method(request.method(), request.body());
                        }
                        return interceptorChain.proceed(requestBuilder.build());
                    }
                });
                builder.client(oKHttpClientBuilder.build());
                api.retrofit = builder.build();
            }
            paymentAPI = instance;
        }
        // retrofit.create builds a new proxy on each call, while the underlying client and its
        // connection pool are shared.
        return paymentAPI.retrofit.create(API.class);
    }

    public interface API {
        /**
         * Form-encoded, so the fields go in the request body, not in the URL.
         */
        @FormUrlEncoded
        @POST("activateTicketAlibus.php")
        Call<ApiResponse> activateTicket(@Field("firebaseUid") String firebaseUid, @Field("pnr") String pnr, @Field("test") Integer test);

        @FormUrlEncoded
        @POST("initPagamentoAlibus.php")
        Call<ApiResponse> initPayment(@Field("firebaseUid") String firebaseUid, @Field("email") String email, @Field("name") String name, @Field("quantity") String quantity, @Field("language") String language, @Field("test") Integer test);

        /**
         * GET requests send their arguments as query parameters. Retrofit skips a query or field
         * whose value is null, so passing null for test leaves that parameter out.
         */
        @GET("getTicketInfo.php")
        Call<ApiResponse> getTicketInfo(@Query("firebaseUid") String firebaseUid, @Query("pnr") String pnr, @Query("test") Integer test);

        @GET("getMyTickets.php")
        Call<ApiResponse> getMyTickets(@Query("firebaseUid") String firebaseUid, @Query("test") Integer test);

        @GET("getTariffaAlibus.php")
        Call<ApiResponse> getTariff(@Query("test") Integer test);
    }
}
