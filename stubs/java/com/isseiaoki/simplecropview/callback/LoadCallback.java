// Stand-in for SimpleCropView 1.1 (not served by any registry): told when startLoad has shown the image or failed.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError();
}
