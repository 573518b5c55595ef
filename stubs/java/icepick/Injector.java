// Stand-in for the Icepick runtime (not served by any registry): base of the generated $$Icepick
// injectors and the Helper they use to put and get each field in the Bundle under key + baseKey.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

/**
 * Base of the generated injectors, whose save and restore do nothing unless overridden, plus the
 * Helper that stores each field under its key followed by baseKey.
 */
public class Injector {

    public static class Object<T> extends Injector {
        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    public static class Helper {
        private final String baseKey;

        public Helper(String baseKey, Map<String, Bundler<?>> bundlers) {
            // The bundlers map is ignored in this stub, unlike Icepick, whose Helper keeps it.
            this.baseKey = baseKey;
        }

        public String getString(Bundle state, String key) {
            return state.getString(key + baseKey);
        }

        public void putString(Bundle state, String key, String x) {
            state.putString(key + baseKey, x);
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(key + baseKey);
        }

        public void putInt(Bundle state, String key, int x) {
            state.putInt(key + baseKey, x);
        }

        public boolean getBoolean(Bundle state, String key) {
            return state.getBoolean(key + baseKey);
        }

        public void putBoolean(Bundle state, String key, boolean x) {
            state.putBoolean(key + baseKey, x);
        }

        public <T extends Parcelable> T getParcelable(Bundle state, String key) {
            return state.getParcelable(key + baseKey);
        }

        public void putParcelable(Bundle state, String key, Parcelable x) {
            state.putParcelable(key + baseKey, x);
        }

        public <T extends Parcelable> ArrayList<T> getParcelableArrayList(Bundle state, String key) {
            return state.getParcelableArrayList(key + baseKey);
        }

        public void putParcelableArrayList(Bundle state, String key, ArrayList<? extends Parcelable> x) {
            state.putParcelableArrayList(key + baseKey, x);
        }

        public ArrayList<String> getStringArrayList(Bundle state, String key) {
            return state.getStringArrayList(key + baseKey);
        }

        public void putStringArrayList(Bundle state, String key, ArrayList<String> x) {
            state.putStringArrayList(key + baseKey, x);
        }
    }
}
