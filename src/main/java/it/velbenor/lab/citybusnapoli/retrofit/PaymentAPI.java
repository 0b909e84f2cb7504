package it.velbenor.lab.citybusnapoli.retrofit;

import V4.S;
import V4.c_2;

import W4.a_2;

import X4.e;
import X4.f_2;
import X4.o;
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

public class PaymentAPI {
    public static final int CONNECTION_TIMEOUT = 30;
    public static final int READ_TIMEOUT = 30;
    private static PaymentAPI instance;
    private S retrofit;

    /**
     * The instance is built once under the class lock, and later calls reuse it. This client is
     * configured from appDescription, while RestAPI uses appName.
     */
    public static API getApi() {
        PaymentAPI paymentAPI;
        synchronized (PaymentAPI.class) {
            if (instance == null) {
                PaymentAPI api = new PaymentAPI();
                instance = api;
                h builder = new h(4);
                builder.k(GiraApplication.appDescription);
                Gson gson = new Gson();
                a_2 jsonConverterFactory = new a_2(gson);
                ((ArrayList) builder.d).add(jsonConverterFactory);
                u_2 oKHttpClientBuilder = new u_2();
                // These 30 and 60 second values are set directly and do not come from
                // CONNECTION_TIMEOUT or READ_TIMEOUT.
                oKHttpClientBuilder.s = b_2.b(30, TimeUnit.SECONDS);
                oKHttpClientBuilder.t = b_2.b(60, TimeUnit.SECONDS);
                // Adds the client headers to every request
                oKHttpClientBuilder.d.add(new q_2() {
                    @Override
                    public final D_2 a(C4.f_2 interceptorChain) throws IOException {
                        h requestBuilder;
                        // Both branches send the same headers. The debug branch only adds TEST: 1.
                        if (GiraApplication.debugEnabled) {
                            z_2 request = interceptorChain.e;
                            h newBuilder = request.a();
                            String str = GiraApplication.hmacToken;
                            Q.c_2 header = (Q.c_2) newBuilder.c;
                            header.h("APP-KEY", str);
                            header = (Q.c_2) newBuilder.c;
                            // The int is turned into text, so an appCode of 42 is sent as "42".
                            str = "" + GiraApplication.appCode;
                            header.h("CLIENT-BUILD", str);
                            ((Q.c_2) newBuilder.c).h("CLIENT-OS", "0");
                            ((Q.c_2) newBuilder.c).h("TEST", "1");
                            requestBuilder = newBuilder;
                            newBuilder.s(request.b, request.d);
                        } else {
                            z_2 request = interceptorChain.e;
                            h newBuilder = request.a();
                            String str = GiraApplication.hmacToken;
                            Q.c_2 header = (Q.c_2) newBuilder.c;
                            header.h("APP-KEY", str);
                            header = (Q.c_2) newBuilder.c;
                            str = "" + GiraApplication.appCode;
                            header.h("CLIENT-BUILD", str);
                            ((Q.c_2) newBuilder.c).h("CLIENT-OS", "0");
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
            paymentAPI = instance;
        }
        return (API) paymentAPI.retrofit.b(API.class);
    }

    /**
     * Every payment endpoint also takes a test parameter, separate from the TEST header.
     */
    public interface API {
        @e
        @o("activateTicketAlibus.php")
        c_2<ApiResponse> activateTicket(@X4.c_2("firebaseUid") String firebaseUid, @X4.c_2("pnr") String pnr, @X4.c_2("test") Integer test);

        @e
        @o("initPagamentoAlibus.php")
        c_2<ApiResponse> initPayment(@X4.c_2("firebaseUid") String firebaseUid, @X4.c_2("email") String email, @X4.c_2("name") String name, @X4.c_2("quantity") String quantity, @X4.c_2("language") String language, @X4.c_2("test") Integer test);

        @f_2("getTicketInfo.php")
        c_2<ApiResponse> getTicketInfo(@t_2("firebaseUid") String firebaseUid, @t_2("pnr") String pnr, @t_2("test") Integer test);

        @f_2("getMyTickets.php")
        c_2<ApiResponse> getMyTickets(@t_2("firebaseUid") String firebaseUid, @t_2("test") Integer test);

        @f_2("getTariffaAlibus.php")
        c_2<ApiResponse> getTariff(@t_2("test") Integer test);
    }
}
