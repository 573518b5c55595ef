/*
 * Reads image dimensions and MIME type from files or drawable resources without decoding pixels,
 * encodes a bitmap as a base64 data URI, and writes a bitmap into the app's private files. The
 * size lookups return a map with the keys "width" and "height". Both methods that take a bitmap
 * recycle it, so callers must not use that bitmap afterwards.
 */
package net.jalnedor.www.gameband.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    public static Map<String, Integer> getImageSize(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth, outHeight and outMimeType without allocating a
        // bitmap; a file that cannot be decoded leaves them at -1, -1 and null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        int width = options.outWidth;
        int height = options.outHeight;

        String mimeType = getMimeTypeOfFile(filePath);
        // For JPEGs the EXIF ImageWidth and ImageLength tags replace the decoded size, but only
        // when both are present and positive; otherwise the decoded bounds stand.
        if (mimeType != null && "image/jpeg".equals(mimeType)) {
            try {
                ExifInterface exifInterface = new ExifInterface(filePath);
                String widthStr = exifInterface.getAttribute("ImageWidth");
                String heightStr = exifInterface.getAttribute("ImageLength");
                if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
                    int imageWidth = Integer.parseInt(widthStr);
                    int imageHeight = Integer.parseInt(heightStr);
                    if (imageWidth > 0 && imageHeight > 0) {
                        width = imageWidth;
                        height = imageHeight;
                    }
                }
            } catch (IOException e) {
                // An EXIF read failure is only logged, and the decoded bounds are kept.
                e.printStackTrace();
            }
        }

        Map<String, Integer> size = new HashMap<>();
        size.put("width", width);
        size.put("height", height);
        return size;
    }

    public static Map<String, Integer> getImageSize(Context context, int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), drawableId, options);

        Map<String, Integer> size = new HashMap<>();
        size.put("width", options.outWidth);
        size.put("height", options.outHeight);
        return size;
    }

    /**
     * Returns the MIME type the decoder detects, such as image/jpeg, or null when the file cannot
     * be decoded.
     */
    public static String getMimeTypeOfFile(String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);

        return opt.outMimeType;
    }

    public static String encodedBitmapToString(Bitmap bitmap, Bitmap.CompressFormat compressFormat) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(compressFormat, 100, bytes);

        String base64ImageStr = "";
        // Base64.DEFAULT wraps its output with newlines, which the replaceAll calls below strip so
        // that the data URI is a single line.
        String encodedImage =  new String(Base64.encode(bytes.toByteArray(), Base64.DEFAULT));
        bytes.close();
        bitmap.recycle();

        // Only JPEG and PNG get a data URI prefix; any other format leaves the result empty.
        if (compressFormat == Bitmap.CompressFormat.JPEG) {
            base64ImageStr = "data:image/jpeg;base64," + encodedImage.replaceAll("\n", "");
        } else if (compressFormat == Bitmap.CompressFormat.PNG) {
            base64ImageStr = "data:image/png;base64," + encodedImage.replaceAll("\n", "");
        }
        return base64ImageStr;
    }

    public static void saveBitmapInPackage(Context context, Bitmap bitmap, String filePath, Bitmap.CompressFormat compressFormat) {
        try {
            // filePath is resolved inside the app's private files directory, and openFileOutput
            // rejects names that contain a path separator, so it must be a bare file name.
            File file = new File(context.getFileStreamPath(filePath).toString());
            if (file.exists() && !file.delete()) {
                Log.w("Image File", "Failed to delete a image file.");
            }
            // MODE_PRIVATE overwrites; the prior delete only logs on failure.
            FileOutputStream out = context.openFileOutput(filePath, Context.MODE_PRIVATE);
            bitmap.compress(compressFormat, 100, out);
            out.close();
            bitmap.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
