package net.jalnedor.www.gameband.util;

import com.google.gson.Gson;

/**
 * One shared Gson with the default settings: field names as written (snake_case keys are mapped
 * with @SerializedName), timestamps kept as strings, and null values left out of the output.
 */
public class GsonProvider {

    private static Gson sGson = null;

    /**
     * Built on the first call and reused afterwards, so Gson's per-type adapters are built once.
     */
    public static Gson get() {
        if (sGson == null) {
            sGson = new Gson();
        }

        return sGson;
    }
}
