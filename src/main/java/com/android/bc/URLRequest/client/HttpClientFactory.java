package com.android.bc.URLRequest.client;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds the OkHttp client that every account, cloud and push request goes through.
 *
 * When the system property {@link #SERVER_PROPERTY} names a server (for example
 * "http://127.0.0.1:18080"), every request to one of the maker's hosts is sent there instead, with
 * the host's first label put in front of the path: "https://apis.vendor.example/v1.0/users/" goes
 * to "http://127.0.0.1:18080/apis/v1.0/users/". This is how the app talks to a local server on a
 * machine that cannot reach the real ones.
 */
public class HttpClientFactory {
    private static final String TAG = "HttpClientFactory";

    public static final String SERVER_PROPERTY = "bc.server.url";

    /**
     * The maker's domains, of both builds.
     */
    private static final String[] VENDOR_DOMAINS = {"vendor.example", "vendor-cn.example"};

    private static final int TIMEOUT_S = 30;

    private static OkHttpClient sClient;

    private HttpClientFactory() {
    }

    /**
     * The same client (and connection pool) is handed to every caller.
     */
    public static synchronized OkHttpClient create() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_S, TimeUnit.SECONDS)
                    .addInterceptor(new ServerRedirectInterceptor())
                    .build();
        }
        return sClient;
    }

    /**
     * The rewritten form of url, or url itself when no local server is set or the host is not a
     * vendor host.
     */
    public static String redirect(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return url;
        }
        return redirect(httpUrl).toString();
    }

    static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        String host = url.host();
        String domain = null;
        for (String vendorDomain : VENDOR_DOMAINS) {
            if (host.equals(vendorDomain) || host.endsWith("." + vendorDomain)) {
                domain = vendorDomain;
            }
        }
        if (domain == null) {
            return url;
        }
        HttpUrl target = HttpUrl.parse(server);
        if (target == null) {
            Log.e(TAG, "redirect: bad server url " + server);
            return url;
        }
        String label = host.equals(domain) ? "www" : host.substring(0, host.indexOf('.'));
        HttpUrl.Builder builder = url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .encodedPath("/" + label + url.encodedPath());
        return builder.build();
    }

    private static class ServerRedirectInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = redirect(request.url());
            if (url != request.url()) {
                request = request.newBuilder().url(url).build();
            }
            return chain.proceed(request);
        }
    }
}
