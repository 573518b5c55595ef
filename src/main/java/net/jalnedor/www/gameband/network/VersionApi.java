/*
 * Asks the server for version information with a single GET to etc/version. The call uses a
 * Retrofit proxy from ServiceFactory, held by a lazily created singleton.
 */
package net.jalnedor.www.gameband.network;

import net.jalnedor.www.gameband.network.entity.Version;

import retrofit2.http.GET;

import rx.Single;

import static net.jalnedor.www.gameband.network.ServiceFactory.create;

public class VersionApi {
  private static VersionApi sInstance;

  private final VersionService mVersionService = create(VersionService.class);

  private VersionApi() {
    super();
  }

  public static VersionApi getInstance() {
    if (sInstance == null) {
      sInstance = new VersionApi();
    }
    return sInstance;
  }

  public Single<Version> checkVersion() {
    return mVersionService.checkVersion();
  }

  interface VersionService {
    /**
     * Unlike the other endpoints, this path has no .json suffix.
     */
    @GET("etc/version")
    Single<Version> checkVersion();
  }
}
