// Stand-in for the Icepick runtime (not served by any registry): custom (de)serialiser of one field type.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
