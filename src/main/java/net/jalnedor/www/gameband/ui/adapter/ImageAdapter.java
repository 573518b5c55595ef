/*
 * Fills a list of device images from a MediaStore cursor, showing each as a 96 by 96
 * centre-cropped thumbnail read from its file path. In single-selection mode a check overlay
 * appears on the row whose image id matches the SelectImage held by the adapter, which callers
 * reach through getSingleSelectImage.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import java.io.File;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.data.SelectImage;
import net.jalnedor.www.gameband.ui.fragment.SelectImageFragment;

public class ImageAdapter extends CursorAdapter {

    /*
     * LOG
     */
    private static final String TAG = ImageAdapter.class.getSimpleName();


    /*
     * 変数定義
     */
    private final Context mContext;
    /**
     * One of the SelectImageFragment selection-type constants, fixed for the adapter's life; only
     * SELECTION_TYPE_SINGLE changes how rows are bound.
     */
    private final int mSelectionType;
    private final SelectImage mSingleSelectedImage;

    /*
     * コンストラクタ
     *
     * @param context : activity context
     * @param selectionType : how images are selected (SelectImageFragment.SELECTION_TYPE_*)
     */
    public ImageAdapter(Context context, int selectionType) {
        // Starts with no cursor, so CursorAdapter reports zero rows until a cursor is supplied;
        // the false flag turns off automatic requerying.
        super(context, null, false);

        mContext = context;
        mSelectionType = selectionType;
        mSingleSelectedImage = new SelectImage();
    }

    /*
     * newViewメソッド
     * セルを生成
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return LayoutInflater.from(mContext).inflate(R.layout.adapter_select_image, viewGroup, false);
    }

    /*
     * bindViewメソッド
     * セルの内部を定義
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // 画像ID取得
        int idIdx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        // Each cursor row must carry the _ID and DATA columns of MediaStore.Images.Media, since
        // both are read for every bound cell.
        Long itemId = cursor.getLong(idIdx);

        // サムネイルImgView
        ImageView thumbnailImg = view.findViewById(R.id.select_image_img_thumbnail);

        // 画像パス取得
        int dataIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        String imagePath = cursor.getString(dataIdx);
        //  サムネイルを設定
        Picasso.with(mContext).load(new File(imagePath)).resize(96, 96).centerCrop().into(thumbnailImg);

        // チェックレイアウトを取得
        LinearLayout checkLinear = view.findViewById(R.id.select_image_linear_check);
        // Only single selection shows the check overlay; other types leave it as inflated.
        switch (mSelectionType) {
            case SelectImageFragment.SELECTION_TYPE_SINGLE:
                // This is the same SelectImage instance that getSingleSelectImage hands out, so a
                // change to its image id shows here the next time each row is bound.
                if (mSingleSelectedImage.getImageId() == itemId) {
                    checkLinear.setVisibility(View.VISIBLE);
                } else {
                    checkLinear.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns the adapter's own instance rather than a copy, so a caller that sets its image id
     * changes which row shows the check.
     */
    public SelectImage getSingleSelectImage() {
        return mSingleSelectedImage;
    }

}
