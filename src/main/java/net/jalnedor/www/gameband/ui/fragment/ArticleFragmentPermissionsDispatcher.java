/*
 * Makes the fragment's video picking depend on the storage-write permission. pickVideoWithCheck
 * calls pickVideo at once if the permission is held, and otherwise asks for it with request code
 * 0. onRequestPermissionsResult calls pickVideo for that code only when the answer grants it.
 */
package net.jalnedor.www.gameband.ui.fragment;

import permissions.dispatcher.PermissionUtils;

final class ArticleFragmentPermissionsDispatcher {
    private static final int REQUEST_PICKVIDEO = 0;
    private static final String[] PERMISSION_PICKVIDEO = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    private ArticleFragmentPermissionsDispatcher() {
    }

    static void pickVideoWithCheck(ArticleFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKVIDEO)) {
            target.pickVideo();
        } else {
            // Code 0 is the same value as REQUEST_PICKVIDEO and the case handled in
            // onRequestPermissionsResult, so the three must stay in step.
            target.requestPermissions(PERMISSION_PICKVIDEO, 0);
        }
    }

    static void onRequestPermissionsResult(ArticleFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // verifyPermissions is checked for every target level. For target SDKs below 23
                // the permission must also actually be held, so a granted result alone is not
                // enough there.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_PICKVIDEO)) || !PermissionUtils.verifyPermissions(grantResults)) {
                    return;
                }
                target.pickVideo();
            // Any other request code is ignored.
            default:
        }
    }
}
