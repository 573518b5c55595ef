/*
 * Creates directories and an empty .nomedia marker file, which makes Android's media scanner skip
 * that directory, and deletes files recursively. The public createNomediaFile creates the
 * directory path first, so the marker file has a place to go.
 */
package net.jalnedor.www.gameband.util;

import android.util.Log;

import java.io.File;

class LocalFileUtils {

    private static final String TAG = LocalFileUtils.class.getSimpleName();

    private static final String FILE_NOMEDIA = ".nomedia";

    private static void makeDirs(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.w("File Path", "Failed to create a file.");
            }
        }
    }

    /**
     * Deletes a file, or a directory's contents depth first; child directories are always removed
     * along with their contents, while isRemoveDir decides only whether rootFile itself is
     * deleted.
     */
    private static void removeFiles(File rootFile, boolean isRemoveDir) {
        if (rootFile.exists() && rootFile.isFile()) {
            if (!rootFile.delete()) {
                Log.w("Image File", "Failed to delete a image file.");
            }
        } else if (rootFile.isDirectory()) {
            File[] childFile = rootFile.listFiles();
            for (int i = 0; i < childFile.length; i++) {
                removeFiles(childFile[i], true);
            }
            if (isRemoveDir) {
                if (!rootFile.delete()) {
                    Log.w("Image File", "Failed to delete a image file.");
                }
            }
        }
    }

    public static void createNomediaFile(String path) {
        createNomediaFile(new File(path));
    }

    private static void createNomediaFile(File path) {
        makeDirs(path.toString());
        File file = new File(path.getPath() + File.separator + LocalFileUtils.FILE_NOMEDIA);
        // createNewFile returns false when the marker already exists, so repeated calls leave it
        // in place.
        try {
            //noinspection ResultOfMethodCallIgnored
            file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
