package net.jalnedor.www.gameband.network;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Single;
import rx.schedulers.Schedulers;

/**
 * RxJava call adapter that runs every call on the io scheduler (no caller subscribes on one) and
 * hands every failure on as a NetworkException. A Response<T> return type still receives every
 * HTTP status as a success.
 */
final class RxErrorHandlingCallAdapterFactory extends CallAdapter.Factory {
  /**
   * Every call adapted here is subscribed on Schedulers.io(), so results arrive off the main
   * thread unless the caller adds observeOn.
   */
  private final RxJavaCallAdapterFactory original =
      RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

  private RxErrorHandlingCallAdapterFactory() {
  }

  public static CallAdapter.Factory create() {
    return new RxErrorHandlingCallAdapterFactory();
  }

  @Override
  public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
    // A null delegate means RxJava's factory cannot adapt this return type. Returning null lets
    // Retrofit try the next factory.
    CallAdapter<?, ?> delegate = original.get(returnType, annotations, retrofit);
    return delegate == null ? null : wrap(delegate);
  }

  private static <R> CallAdapter<R, Object> wrap(CallAdapter<R, ?> delegate) {
    return new CallAdapter<R, Object>() {
      @Override
      public Type responseType() {
        return delegate.responseType();
      }

      @Override
      public Object adapt(Call<R> call) {
        // Every service method returns a Single.
        return ((Single<?>) delegate.adapt(call)).onErrorResumeNext(t -> Single.error(asNetworkException(t)));
      }
    };
  }

  private static NetworkException asNetworkException(Throwable t) {
    if (t instanceof HttpException) {
      Response<?> response = ((HttpException) t).response();
      // The URL is taken from the raw response's request, so the exception names the endpoint that
      // failed.
      return NetworkException.httpError(response.raw().request().url().toString(), response);
    }
    // SocketTimeoutException is an IOException, so it is tested first.
    if (t instanceof SocketTimeoutException) {
      return NetworkException.timeoutError((SocketTimeoutException) t);
    }
    if (t instanceof IOException) {
      return NetworkException.networkError((IOException) t);
    }
    // Anything that is neither an HTTP nor an I/O failure is wrapped as unexpected instead of
    // passed on unchanged.
    return NetworkException.unexpectedError(t);
  }
}
