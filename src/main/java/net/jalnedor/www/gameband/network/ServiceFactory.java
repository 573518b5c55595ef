/*
 * Builds one shared Retrofit instance on first use and creates every API service proxy from it. As
 * a result, all services share the base URL, the HTTP client, the Gson converter and the
 * error-handling call adapter.
 */
package net.jalnedor.www.gameband.network;

import net.jalnedor.www.gameband.constant.APIConstant;
import net.jalnedor.www.gameband.util.GsonProvider;
import net.jalnedor.www.gameband.util.OkHttpClientProvider;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

final class ServiceFactory {
  private static Retrofit sRetrofit;

  public static <T> T create(Class<T> service) {
    return retrofit()
        .create(service);
  }

  private static Retrofit retrofit() {
    if (sRetrofit == null) {
      sRetrofit = new Retrofit.Builder()
          .baseUrl(APIConstant.GB_API_BASE_URL)
          .client(OkHttpClientProvider.get())
          .addConverterFactory(GsonConverterFactory.create(GsonProvider.get()))
          .addCallAdapterFactory(RxErrorHandlingCallAdapterFactory.create())
          .build();
    }
    return sRetrofit;
  }
}
