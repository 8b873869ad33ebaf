/*
 * Builds one shared Retrofit with Gson conversion, RxJava call adapters and an OkHttp client that
 * caches responses on disk. Requests pass through the cache, header and log interceptors in that
 * order, and the cache interceptor runs again at network level. Callers take the singleton from
 * getInstance and build service proxies with getApi, and the base URL is fixed when the instance
 * is built.
 */
package org.yy.cast.base.api;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okio.Buffer;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.Logger;
import okhttp3.MultipartBody;
import unnamed.NetworkUtil;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;
import unnamed.ToastUtil;

/**
 * 对Retrofit的封装，用来构造请求
 */
public class ApiRetrofit {
  public static ApiRetrofit mApiRetrofit = null;
  public OkHttpClient mClient;
  /**
   * 使用Retrofit
   */
  public final Retrofit mRetrofit;

  /**
   * The interceptor fields are instance initializers, so they are already set when this body
   * builds the client.
   */
  public ApiRetrofit() {
    // 设置Builder
    Retrofit.Builder builder = new Retrofit.Builder();
    builder.baseUrl(ApiConstant.getServerUrl());
    builder.addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()));
    // RxJava调用适配器
    builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
    // 配置client
    builder.client(getClient(10, 10, 10));
    mRetrofit = builder.build();
  }

  public static ApiRetrofit getInstance() {
    if (mApiRetrofit == null) {
      // The second null check inside the lock stops two threads that both saw null from building
      // two instances.
      synchronized (Object.class) {
        if (mApiRetrofit == null) {
          mApiRetrofit = new ApiRetrofit();
        }
      }
    }
    return mApiRetrofit;
  }

  /**
   * 封装获取所有接口的方法
   *
   * @param service 接口名
   * @param <T>     泛型标注
   * @return 返回Retrofit创建好的接口
   */
  public <T> T getApi(Class<T> service) {
    return mRetrofit.create(service);
  }

  /**
   * Lazily builds and keeps a client with 10-second timeouts; it is a different client from the
   * one the constructor gave to Retrofit.
   */
  public OkHttpClient getClient() {
    if (mClient == null) {
      mClient = getClient(10, 10, 10);
    }
    return mClient;
  }

  /**
   * 获取OKhttp对象 并对它进行设置
   *
   * @param connectTimeout 连接超时(秒)
   * @param readTimeout    读取超时(秒)
   * @param writeTimeout   写入超时(秒)
   * @return OkHttpClient
   */
  private OkHttpClient getClient(long connectTimeout, long readTimeout, long writeTimeout) {
    // 指定缓存路径,缓存大小10Mb
    File cacheFile = new File(ToastUtil.getContext().getCacheDir(), "responses");
    // The limit is 1024 * 1024 * 10 = 10485760 bytes, stored in the responses folder of the app
    // cache directory.
    Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
    OkHttpClient.Builder ClientBuilder = new OkHttpClient.Builder();
    // Added as a network interceptor so it can rewrite the response headers before the cache
    // stores them, and as an application interceptor so an offline request's rewrite comes before
    // the cache lookup.
    ClientBuilder.addNetworkInterceptor(mCacheInterceptor);
    ClientBuilder.addInterceptor(mCacheInterceptor);
    ClientBuilder.addInterceptor(mHeaderInterceptor);
    ClientBuilder.addInterceptor(mLogInterceptor);
    ClientBuilder.cache(cache);
    ClientBuilder.connectTimeout(connectTimeout, TimeUnit.SECONDS);
    ClientBuilder.readTimeout(readTimeout, TimeUnit.SECONDS);
    ClientBuilder.writeTimeout(writeTimeout, TimeUnit.SECONDS);
    return ClientBuilder.build();
  }

  /**
   * 这里对网络请求得到响应进行设置
   */
  public Interceptor mCacheInterceptor = chain -> {
      // 设置请求缓存策略 有网取网络 无网取缓存
      CacheControl.Builder cacheBuilder = new CacheControl.Builder();
      // max-age 0 with a max-stale of 365 days lets an offline request accept any cached response
      // up to a year old.
      cacheBuilder.maxAge(0, TimeUnit.SECONDS);
      cacheBuilder.maxStale(365, TimeUnit.DAYS);
      CacheControl cacheControl = cacheBuilder.build();
      Request request = chain.request();
      // Only offline requests are rewritten; online requests keep their own cache headers.
      if (!NetworkUtil.isConnected()) {
        Request.Builder builder = request.newBuilder();
        builder.cacheControl(cacheControl);
        request = builder.build();
      }
      Response response = chain.proceed(request);
      // Connectivity is checked again after the call, so the header follows the network state at
      // the time the response returns.
      if (NetworkUtil.isConnected()) {
        Response.Builder builder = response.newBuilder();
        String cacheControlPart = "public ,max-age=" + 0;
        builder.removeHeader("Pragma");
        builder.header("Cache-Control", cacheControlPart);
        return builder.build();
      } else {
        Response.Builder builder = response.newBuilder();
        // 60 * 60 * 24 * 28 = 2419200 seconds, so while offline a cached response up to 28 days
        // stale is allowed.
        String cacheControlPart = "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 28;
        builder.removeHeader("Pragma");
        builder.header("Cache-Control", cacheControlPart);
        return builder.build();
      }
  };

  /**
   * 打印request和response的log
   */
  public Interceptor mLogInterceptor = chain -> {
      Request request = chain.request();
      long t1 = System.currentTimeMillis();
      // 把请求传给下一个拦截器
      Response response = chain.proceed(chain.request());
      long t2 = System.currentTimeMillis();
	    MediaType mediaType = response.body().contentType();
      // The content type is read before the body so that the rebuilt body below keeps it.
      String bodyString = response.body().string();
	    Logger.i("----------Request Start----------------");
      Logger.i("| " + request.toString());
      RequestBody requestBody = request.body();
      // Multipart bodies are left out of the log; other bodies are read out and URL-decoded.
      if (requestBody != null && !(requestBody instanceof MultipartBody)) {
        String bodyText = bodyToString(requestBody);
        try {
          bodyText = URLDecoder.decode(bodyText);
        } catch (IllegalArgumentException e) {
          // a '%' that starts no escape: the body is logged as it was sent
        }
        Logger.i("| RequestBody " + bodyText);
      } else {
        Logger.i("| RequestBody ");
      }
      Logger.d("| Response:" + bodyString);
	    Logger.i("----------Request End:" + (t2 - t1) + "毫秒----------");
      // 这里重新构造一个Response不然的话请求完之后response的body已经被读取，之后就没用的了
      Response.Builder builder = response.newBuilder();
      Response newResponse = builder.body(ResponseBody.create(mediaType, bodyString))
              .build();
      return newResponse;
  };

  /**
   * 请求头拦截器
   */
  public Interceptor mHeaderInterceptor = chain -> {
    Request request = chain.request();
	    Request.Builder builder = request.newBuilder();
    return chain.proceed(builder.build());
  };

  /**
   * 获取RequestBody的内容
   *
   * @param request 请求体
   * @return String
   */
  public static String bodyToString(final RequestBody request) {
    // Writes the body into an okio Buffer and reads it back as UTF-8; a null body gives an empty
    // string, and an IOException gives the text did not work.
    try {
      final RequestBody copy = request;
      final Buffer buffer = new Buffer();
      if (copy != null) {
        copy.writeTo(buffer);
      } else {
        return "";
      }
      return buffer.readUtf8();
    } catch (final IOException e) {
      return "did not work";
    }
  }
}
