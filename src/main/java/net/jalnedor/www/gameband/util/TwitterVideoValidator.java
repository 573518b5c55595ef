/*
 * Checks a local video file against limits on size, duration, resolution and aspect ratio, in that
 * order, returning false at the first limit it breaks and true only when every check passes.
 * Duration and frame size come from MediaMetadataRetriever, so files it cannot read are rejected.
 */
package net.jalnedor.www.gameband.util;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class TwitterVideoValidator {

    /**
     * ツイッターの動画投稿制限をチェックする
     */
    public static boolean canUpload(String videoPath) {
        // ファイルサイズチェック
        File file = new File(videoPath);
        // The limit is 512 × 1024 × 1024 − 200 = 536870712 bytes, which still fits in an int. A
        // file that does not exist has length 0 and passes this check, then fails at
        // setDataSource.
        if (file.length() > 512 * 1024 * 1024 - 200) {
            return false;
        }
        // 再生時間チェック
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
        } catch (IllegalArgumentException e) {
            // MediaMetadataで読み取れない動画はFalseとする
            return false;
        }
        String durationText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String heightText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthText = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        // A file without a duration or a video size, such as an audio-only one, is no video.
        if (durationText == null || heightText == null || widthText == null) {
            return false;
        }
        // Duration is in milliseconds, so 140000 allows up to 140 seconds.
        long duration = Long.parseLong(durationText);
        if (duration > 140000) {
            return false;
        }
        // 解像度チェック
        float height = Float.parseFloat(heightText);
        // Both sides are floats so that the later width / height division keeps its fraction.
        float width = Float.parseFloat(widthText);
        if (width < 32 || height < 32) {
            return false;
        }
        // A square frame counts as portrait: 1200×1200 passes, while 1920×1920 fails because its
        // width is over 1200.
        boolean isLandscape = width > height;
        if (isLandscape && (width > 1920 || height > 1200)) {
            return false;
        } else if (!isLandscape && (width > 1200 || height > 1920)) {
            return false;
        }
        // アスペクト比チェック (1:2.39 ～ 2.39:1)
        float aspectRatio = width / height;
        // 0.41841004 is 1 / 2.39. For example, 1920×800 gives 2.4 and is rejected.
        if (aspectRatio < 0.41841004 || 2.39 < aspectRatio) {
            return false;
        }
        return true;
    }

}
