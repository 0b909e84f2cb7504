/*
 * Gives callers a Retrofit client for the transit endpoints on GiraApplication.baseUrl. The client
 * is built once under the class lock and shared, and each getApi call creates a new proxy of the
 * API interface. An interceptor adds the client headers to every request; unlike PaymentAPI, these
 * use underscore names. Lines and stops are addressed by company and id through path segments, and
 * the two list calls take a numeric data parameter.
 */
package it.velbenor.lab.citybusnapoli.retrofit;

import retrofit2.Call;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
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

public class RestAPI {
    public static final int CONNECTION_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;
    /**
     * Published before retrofit is set, but only read inside the same synchronized block.
     */
    private static RestAPI instance;
    private Retrofit retrofit;

    /**
     * Same lazy single-instance setup as PaymentAPI, but built from GiraApplication.baseUrl and
     * with both timeouts at 30 seconds.
     */
    public static API getApi() {
        RestAPI restAPI;
        synchronized (RestAPI.class) {
            if (instance == null) {
                RestAPI api = new RestAPI();
                instance = api;
                Retrofit.Builder builder = new Retrofit.Builder();
                // The slash is appended because Retrofit requires the base URL to end in one. The
                // relative paths below then resolve under it, so getLineRoute("anm", "1") requests
                // <baseUrl>/linee/anm/1/percorso.
                builder.baseUrl(GiraApplication.baseUrl + "/");
                builder.addConverterFactory(GsonConverterFactory.create(new Gson()));
                OkHttpClient.Builder oKHttpClientBuilder = new OkHttpClient.Builder();
                oKHttpClientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
                oKHttpClientBuilder.connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS);
                // Adds the client headers to every request
                oKHttpClientBuilder.addInterceptor(new Interceptor() {
                    @Override
                    public final Response intercept(Interceptor.Chain interceptorChain) throws IOException {
                        Request.Builder requestBuilder;
                        // Debug builds add TEST: 1 on top of the three headers that every request
                        // gets.
                        if (GiraApplication.debugEnabled) {
                            Request request = interceptorChain.request();
                            Request.Builder newBuilder = request.newBuilder();
                            newBuilder.header("APP_KEY", GiraApplication.hmacToken);
                            newBuilder.header("CLIENT_BUILD", "" + GiraApplication.appCode);
                            newBuilder.header("CLIENT_OS", "0");
                            newBuilder.header("TEST", "1");
                            requestBuilder = newBuilder;
                            // Rebuilds the request with its original method and body, so it passes
                            // through otherwise unchanged.
                            newBuilder.method(request.method(), request.body());
                        } else {
                            Request request = interceptorChain.request();
                            Request.Builder newBuilder = request.newBuilder();
                            newBuilder.header("APP_KEY", GiraApplication.hmacToken);
                            newBuilder.header("CLIENT_BUILD", "" + GiraApplication.appCode);
                            newBuilder.header("CLIENT_OS", "0");
                            requestBuilder = newBuilder;
                            newBuilder.method(request.method(), request.body());
                        }
                        return interceptorChain.proceed(requestBuilder.build());
                    }
                });
                builder.client(oKHttpClientBuilder.build());
                api.retrofit = builder.build();
            }
            restAPI = instance;
        }
        // Each call returns a new proxy over the same Retrofit and OkHttp client.
        return restAPI.retrofit.create(API.class);
    }

    public interface API {
        /**
         * Retrofit URL-encodes path values, so a value containing spaces or slashes stays a single
         * segment.
         */
        @GET("linee/{azienda}/{linea}/anomalie")
        Call<ApiResponse> getLineAnomalies(@Path("azienda") String azienda, @Path("linea") String linea);

        @GET("linee/{azienda}/{linea}/esercizio")
        Call<ApiResponse> getLineSchedule(@Path("azienda") String azienda, @Path("linea") String linea);

        @GET("linee/{azienda}/{linea}/percorso")
        Call<ApiResponse> getLineRoute(@Path("azienda") String azienda, @Path("linea") String linea);

        @GET("linee/{azienda}/{linea}/veicoli")
        Call<ApiResponse> getLineVehicles(@Path("azienda") String azienda, @Path("linea") String linea);

        /**
         * data is sent as a query parameter; for example, getLines(5) requests
         * <baseUrl>/linee?data=5.
         */
        @GET("linee")
        Call<ApiResponse> getLines(@Query("data") int data);

        @GET("paline/{azienda}/{palina}/messaggi")
        Call<ApiResponse> getStopMessages(@Path("azienda") String azienda, @Path("palina") String palina);

        @GET("paline/{azienda}/{palina}/previsioni/rt")
        Call<ApiResponse> getStopPredictions(@Path("azienda") String azienda, @Path("palina") String palina);

        @GET("paline/{azienda}/{palina}/linee")
        Call<ApiResponse> getStopLines(@Path("azienda") String azienda, @Path("palina") String palina);

        @GET("paline")
        Call<ApiResponse> getStops(@Query("data") int data);

        /**
         * The only POST in this interface: matricola and linea are sent form-encoded in the body.
         */
        @FormUrlEncoded
        @POST("linee/anm/vnv")
        Call<ApiResponse> getVnvLines(@Field("matricola") String matricola, @Field("linea") String linea);
    }
}
