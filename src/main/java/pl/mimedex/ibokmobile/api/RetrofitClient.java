/*
 * Builds Retrofit instances that share one OkHttpClient, whose connect, read and write timeouts
 * are each App.MAX_TIME_OUT milliseconds, and that deliver every callback through the main-thread
 * executor. Each call builds a new Retrofit: one converts only JSON, one also converts plain
 * strings, and the download variant has no converters and takes its base from the file's own URL.
 */
package pl.mimedex.ibokmobile.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import pl.mimedex.ibokmobile.core.App;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(App.MAX_TIME_OUT, TimeUnit.MILLISECONDS)
            .readTimeout(App.MAX_TIME_OUT, TimeUnit.MILLISECONDS)
            .writeTimeout(App.MAX_TIME_OUT, TimeUnit.MILLISECONDS)
            .build();

    /**
     * Callbacks run on the main thread, as the screens that handle the replies expect.
     */
    private static final Executor mainThread = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * Gson is the only converter, so response bodies must be JSON. Retrofit rejects a baseUrl
     * whose path does not end in "/".
     */
    public static Retrofit getRetrofitClient(String baseUrl) {
        return new Retrofit.Builder().client(httpClient).baseUrl(baseUrl).callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Scalars is added first because Retrofit tries converters in order: String and primitive
     * bodies are read as plain text, and any other type falls through to Gson.
     */
    public static Retrofit getRetrofitHttpClient(String baseUrl) {
        return new Retrofit.Builder().client(httpClient).baseUrl(baseUrl).callbackExecutor(mainThread)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * The file URL may not end in "/", so its directory is the base; @Url carries the full address.
     */
    public static <T> T getRetrofitClientForDownload(Class<T> service, String fileUrl) {
        return new Retrofit.Builder().client(httpClient).baseUrl(HttpUrl.get(fileUrl).resolve(".")).callbackExecutor(mainThread)
                .build()
                .create(service);
    }
}
