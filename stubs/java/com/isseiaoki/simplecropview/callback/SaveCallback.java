// Stand-in for SimpleCropView 1.1 (not served by any registry): told when the cropped image has been written.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {
    void onSuccess(Uri outputUri);

    void onError();
}
