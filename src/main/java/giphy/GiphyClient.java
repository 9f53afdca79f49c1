package giphy;

import com.google.gson.Gson;
import com.zenrimex.cyvabex.CredentialHolder;
import com.zenrimex.cyvabex.bean.giphy.GiphyApi;

import jd.HttpClientFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import tc.ServerConfig;

/**
 * The GIPHY API client: one Retrofit instance for the process, over the app's usual OkHttp
 * timeouts, at the cyvabex.gif setting (ServerConfig.GIF_URL). Every request carries the app's
 * GIPHY key (the "giphy_api_key" credential; none ships with this tree, so it is empty and GIPHY
 * itself refuses the request).
 */
public final class GiphyClient {

    private static volatile GiphyClient instance;

    private final GiphyApi api;

    private GiphyClient() {
        OkHttpClient client = HttpClientFactory.createClientBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    HttpUrl url = request.url().newBuilder()
                            .addQueryParameter("api_key", CredentialHolder.getCredential().optString("giphy_api_key"))
                            .build();
                    return chain.proceed(request.newBuilder().url(url).build());
                })
                .build();
        api = new Retrofit.Builder()
                .baseUrl(ServerConfig.INSTANCE.getGIF_URL() + "/v1/gifs/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(GiphyApi.class);
    }

    public static GiphyClient getInstance() {
        if (instance == null) {
            synchronized (GiphyClient.class) {
                if (instance == null) {
                    instance = new GiphyClient();
                }
            }
        }
        return instance;
    }

    public GiphyApi getApi() {
        return api;
    }
}
