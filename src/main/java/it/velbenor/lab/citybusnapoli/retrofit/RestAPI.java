package it.velbenor.lab.citybusnapoli.retrofit;

import V4.S;
import V4.c_2;

import W4.a_2;

import X4.e;
import X4.f_2;
import X4.o;
import X4.s_2;
import X4.t_2;

import app.util2.h;

import com.google.gson.Gson;

import y4.D_2;
import y4.q_2;
import y4.u_2;
import y4.v_2;
import y4.z_2;

import z4.b_2;

import it.velbenor.lab.citybusnapoli.GiraApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RestAPI {
    public static final int CONNECTION_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;
    private static RestAPI instance;
    private S retrofit;

    /**
     * Same lazy single-instance setup as PaymentAPI, but built from GiraApplication.appName and
     * with both timeouts at 30 seconds.
     */
    public static API getApi() {
        RestAPI restAPI;
        synchronized (RestAPI.class) {
            if (instance == null) {
                RestAPI api = new RestAPI();
                instance = api;
                h builder = new h(4);
                builder.k(GiraApplication.appName);
                Gson gson = new Gson();
                a_2 jsonConverterFactory = new a_2(gson);
                ((ArrayList) builder.d).add(jsonConverterFactory);
                u_2 oKHttpClientBuilder = new u_2();
                oKHttpClientBuilder.t = b_2.b(30, TimeUnit.SECONDS);
                oKHttpClientBuilder.s = b_2.b(30, TimeUnit.SECONDS);
                // Adds the client headers to every request
                oKHttpClientBuilder.d.add(new q_2() {
                    @Override
                    public final D_2 a(C4.f_2 interceptorChain) throws IOException {
                        h requestBuilder;
                        // The debug branch differs only by adding TEST: 1.
                        if (GiraApplication.debugEnabled) {
                            z_2 request = interceptorChain.e;
                            h newBuilder = request.a();
                            String str = GiraApplication.hmacToken;
                            Q.c_2 header = (Q.c_2) newBuilder.c;
                            header.h("APP_KEY", str);
                            header = (Q.c_2) newBuilder.c;
                            // The int is turned into text, so an appCode of 42 is sent as "42".
                            str = "" + GiraApplication.appCode;
                            header.h("CLIENT_BUILD", str);
                            ((Q.c_2) newBuilder.c).h("CLIENT_OS", "0");
                            ((Q.c_2) newBuilder.c).h("TEST", "1");
                            requestBuilder = newBuilder;
                            newBuilder.s(request.b, request.d);
                        } else {
                            z_2 request = interceptorChain.e;
                            h newBuilder = request.a();
                            String str = GiraApplication.hmacToken;
                            Q.c_2 header = (Q.c_2) newBuilder.c;
                            header.h("APP_KEY", str);
                            header = (Q.c_2) newBuilder.c;
                            str = "" + GiraApplication.appCode;
                            header.h("CLIENT_BUILD", str);
                            ((Q.c_2) newBuilder.c).h("CLIENT_OS", "0");
                            requestBuilder = newBuilder;
                            newBuilder.s(request.b, request.d);
                        }
                        // Continues the chain with the rebuilt request, and the original request
                        // object is left as is.
                        return interceptorChain.a(requestBuilder.n());
                    }
                });
                v_2 okHttpClientCreator = new v_2(oKHttpClientBuilder);
                builder.b = okHttpClientCreator;
                api.retrofit = builder.l();
            }
            restAPI = instance;
        }
        return (API) restAPI.retrofit.b(API.class);
    }

    /**
     * Paths are filled from the template names. For azienda "anm" and linea "1", getLineRoute
     * reaches linee/anm/1/percorso.
     */
    public interface API {
        @f_2("linee/{azienda}/{linea}/anomalie")
        c_2<ApiResponse> getLineAnomalies(@s_2("azienda") String azienda, @s_2("linea") String linea);

        @f_2("linee/{azienda}/{linea}/esercizio")
        c_2<ApiResponse> getLineSchedule(@s_2("azienda") String azienda, @s_2("linea") String linea);

        @f_2("linee/{azienda}/{linea}/percorso")
        c_2<ApiResponse> getLineRoute(@s_2("azienda") String azienda, @s_2("linea") String linea);

        @f_2("linee/{azienda}/{linea}/veicoli")
        c_2<ApiResponse> getLineVehicles(@s_2("azienda") String azienda, @s_2("linea") String linea);

        @f_2("linee")
        c_2<ApiResponse> getLines(@t_2("data") int data);

        @f_2("paline/{azienda}/{palina}/messaggi")
        c_2<ApiResponse> getStopMessages(@s_2("azienda") String azienda, @s_2("palina") String palina);

        @f_2("paline/{azienda}/{palina}/previsioni/rt")
        c_2<ApiResponse> getStopPredictions(@s_2("azienda") String azienda, @s_2("palina") String palina);

        @f_2("paline/{azienda}/{palina}/linee")
        c_2<ApiResponse> getStopLines(@s_2("azienda") String azienda, @s_2("palina") String palina);

        @f_2("paline")
        c_2<ApiResponse> getStops(@t_2("data") int data);

        /**
         * Unlike the other line routes, this path fixes the azienda segment to anm.
         */
        @e
        @o("linee/anm/vnv")
        c_2<ApiResponse> getVnvLines(@X4.c_2("matricola") String matricola, @X4.c_2("linea") String linea);
    }
}
