/*
 * Drives image picking and editing through MainActivity against the Host server. setUp seeds the
 * gallery with two photos, a blue 800x600 JPEG and a green 480x720 PNG, each with a yellow
 * top-left quarter. Tests pick a photo in SelectImageFragment, go through the crop, sticker and
 * text screens of ImageEditFragment, and then check the working copy in the cache file
 * "temp_image", the rows of the article, or what the server received. Graphics run in native mode,
 * so pixels really are drawn and read back, and colours are compared with the tolerance in near.
 */
package net.jalnedor.www.gameband.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import net.jalnedor.www.gameband.R;
import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.network.EventApi;
import net.jalnedor.www.gameband.server.Gallery;
import net.jalnedor.www.gameband.server.Host;
import net.jalnedor.www.gameband.ui.activity.MainActivity;
import net.jalnedor.www.gameband.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** U15 (an edited image in an article, its deletion and upload) and U27 (the profile image). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {

    /** Grid positions: the newer photo comes first. */
    private static final int PORTRAIT = 0;
    /**
     * land.jpg is dated 1000 and port.png 2000, so the portrait photo is listed first and the
     * landscape one second.
     */
    private static final int LANDSCAPE = 1;

    private MainActivity mMain;

    @Before
    public void setUp() throws IOException {
        // Without this permission the app could not read the photos for the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        photo("land.jpg", 800, 600, Color.BLUE, 1000);
        photo("port.png", 480, 720, Color.GREEN, 2000);
    }

    /** A photo of one colour with a yellow top-left corner, saved and registered in the gallery. */
    private static void photo(String name, int width, int height, int color, long date) throws IOException {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The DCIM folder may not exist yet in a fresh test environment.
        dcim.mkdirs();
        File file = new File(dcim, name);
        boolean png = name.endsWith(".png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.YELLOW);
        // The yellow block covers the top-left quarter, for example 200x150 on the 800x600 photo.
        // Tests use it to tell where a crop or turn left the corner.
        canvas.drawRect(0, 0, width / 4, height / 4, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 only affects the JPEG, since PNG is lossless. The JPEG's colours can
            // drift a little, which near tolerates.
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        Gallery.add(file, png ? "image/png" : "image/jpeg", date);
    }

    private void signIn() {
        mMain = Host.launchSignedIn(Host.server().signUp("painter", "Passw0rd"), "Passw0rd", "1");
    }

    /** Runs the looper for a while (real time) as the app's background work (Picasso, AsyncTask) ends. */
    private static void settle() {
        Host.runFor(300);
    }

    private void tap(View view) {
        // Host.tap returns false when the tap was not delivered, so such a tap fails here rather
        // than at a later wait.
        assertTrue(Host.tap(mMain, view));
        settle();
    }

    private void menu(int id) {
        // Clicks only once isClickEventLimit is false, so the menu click does not land while the
        // activity's click limit is on.
        Host.runUntil("the click limit", () -> !mMain.isClickEventLimit());
        shadowOf(mMain).clickMenuItem(id);
    }

    private <T extends View> T view(int id) {
        // Looks inside the view of the current content fragment, not the whole window.
        return Host.content(mMain).getView().findViewById(id);
    }

    private GridView gallery() {
        GridView grid = (GridView) Host.await(mMain, SelectImageFragment.class).getView();
        // Waits until both seeded photos are listed. The gallery never holds more, so positions 0
        // and 1 are fixed.
        Host.runUntil("the gallery", () -> grid.getAdapter().getCount() == 2);
        settle();
        return grid;
    }

    private void pick(int position) {
        GridView grid = gallery();
        // With two photos both cells are on screen, so the child at a position is that photo's
        // cell.
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
        settle();
    }

    private ArticleFragment editor() {
        signIn();
        tap(mMain.findViewById(R.id.main_fab_post));
        return Host.await(mMain, ArticleFragment.class);
    }

    private void openGallery() {
        tap(Host.await(mMain, ArticleFragment.class).getView().findViewById(R.id.article_imgbtn_select_image));
    }

    private void openSettingsGallery() {
        signIn();
        menu(R.id.action_top_settings);
        RecyclerView settings = Host.await(mMain, SettingFragment.class).getView().findViewById(R.id.setting_recycler);
        settle();
        // Row 6 of the settings list opens the gallery for the profile image.
        // profileImageFromSettings also reads the new icon from this row.
        tap(settings.findViewHolderForAdapterPosition(6).itemView);
    }

    private static View row(ArticleFragment article, int position) {
        RecyclerView recycler = article.getView().findViewById(R.id.article_recycler);
        recycler.scrollToPosition(position);
        settle();
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs an edit screen's complete action and reads the working copy it wrote. */
    private Bitmap complete(int action) {
        menu(action);
        Host.await(mMain, ImageEditFragment.class);
        // Each complete action writes the edited image to "temp_image" in the cache folder, and
        // this decodes it.
        return BitmapFactory.decodeFile(new File(mMain.getCacheDir(), "temp_image").getPath());
    }

    private static Bitmap fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean near(int color, int expected) {
        // Each channel must be within 39 of the expected colour. For example (200,30,30) is near
        // (211,47,47), since the differences are 11, 17 and 17.
        return Math.abs(Color.red(color) - Color.red(expected)) < 40
                && Math.abs(Color.green(color) - Color.green(expected)) < 40
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        // Walks the pixels row by row: x is i % width and y is i / width, so on a 600-pixel-wide
        // image i = 601 is pixel (1,1).
        for (int i = 0; i < bitmap.getWidth() * bitmap.getHeight(); i++) {
            n += near(bitmap.getPixel(i % bitmap.getWidth(), i / bitmap.getWidth()), color) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void editedImageGoesAfterTheFocusedRow() {
        ArticleFragment article = editor();
        // Row 3 is the first body row. Focusing it decides where the edited image is inserted.
        EditText body = row(article, 3).findViewById(R.id.article_edit_text);
        body.requestFocus();
        body.setText("最初の段落");
        openGallery();
        pick(LANDSCAPE);
        tap(view(R.id.crop_layout));
        tap(view(R.id.crop_image_linear_1_1));
        complete(R.id.action_crop_image_ok);
        menu(R.id.action_complete);
        article = Host.await(mMain, ArticleFragment.class);

        List<ArticleEditContent> rows = article.getEditData().getContent();
        assertEquals("最初の段落", String.valueOf(rows.get(3).getText()));
        File image = new File(rows.get(4).getImagePath());
        assertEquals(mMain.getFilesDir(), image.getParentFile());
        Bitmap edited = BitmapFactory.decodeFile(image.getPath());
        // The 1:1 crop of the 800x600 photo leaves a square image.
        assertEquals(edited.getWidth(), edited.getHeight());
        // Title, event, play style, body, the image at 4 and a new empty text row at 5.
        assertEquals(6, rows.size());
        assertEquals("", String.valueOf(rows.get(5).getText()));
        assertNotNull(((ImageView) row(article, 4).findViewById(R.id.article_img_thumbnail)).getDrawable());

        // A photo gone since the gallery listed it cannot be copied: the last image's copy is not used.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "port.png").delete();
        openGallery();
        pick(PORTRAIT);
        menu(R.id.action_complete);
        settle();
        assertTrue(Host.content(mMain) instanceof ImageEditFragment);
        // The edit screen stays open and no row is added.
        assertEquals(6, rows.size());
    }

    @Test
    public void anEditOutlivesTurningTheDevice() {
        editor();
        openGallery();
        pick(LANDSCAPE);
        tap(view(R.id.crop_layout));
        tap(view(R.id.crop_image_linear_1_1));
        complete(R.id.action_crop_image_ok);
        // MainActivity and its screens are made again from their saved state, as on a turn.
        mMain = Host.recreate(mMain);
        Host.await(mMain, ImageEditFragment.class);
        settle();
        Bitmap shown = ((BitmapDrawable) this.<ImageView>view(R.id.editing_image).getDrawable()).getBitmap();
        // A 1:1 crop of 800x600 is 600x600, and the recreated edit screen still shows that crop.
        assertEquals("600x600", shown.getWidth() + "x" + shown.getHeight());
    }

    @Test
    public void deletingAnImageAsksFirst() {
        ArticleFragment article = editor();
        openGallery();
        pick(PORTRAIT);
        menu(R.id.action_complete);
        List<ArticleEditContent> rows = Host.await(mMain, ArticleFragment.class).getEditData().getContent();
        File image = new File(rows.get(3).getImagePath());
        assertTrue(image.exists());

        // Answers no first, which must leave the five rows and the file alone, then yes.
        for (int answer : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertEquals(5, rows.size());
            tap(row(article, 3).findViewById(R.id.article_imgbtn_delete_image));
            DialogFragment confirm = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("dialog_alert");
            assertEquals(mMain.getString(R.string.dlg_msg_comfirm_delete_article_image),
                    ((TextView) confirm.getDialog().findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) confirm.getDialog()).getButton(answer).performClick();
            settle();
        }
        assertFalse(image.exists());
        // Removing the image at row 3 leaves four rows, with a text row at position 3.
        assertEquals(4, rows.size());
        assertEquals(ArticleFragment.DATA_TYPE_TEXT, rows.get(3).getDataType());
    }

    @Test
    public void previewUploadsTheImage() throws IOException {
        ArticleFragment article = editor();
        openGallery();
        pick(PORTRAIT);
        menu(R.id.action_complete);
        // Adds the event through the API so the event list already holds it.
        EventApi.getInstance().add(PrefUtils.getString(mMain, "user_id", null), "1", "大会").toBlocking().value();
        tap(row(Host.await(mMain, ArticleFragment.class), 1));
        RecyclerView events = Host.await(mMain, EventFragment.class).getView().findViewById(R.id.event_recycler);
        Host.runUntil("the events", () -> events.getAdapter().getItemCount() == 1);
        settle();
        tap(events.findViewHolderForAdapterPosition(0).itemView);
        tap(view(R.id.event_btn_complete));
        tap(Host.await(mMain, ArticleFragment.class).getView().findViewById(R.id.article_btn_preview));
        Host.await(mMain, PreviewFragment.class);

        String src = null;
        for (JsonElement item : new JsonParser().parse(Host.server().getEntry(article.getEditData().getId())
                .get("content").getAsString()).getAsJsonArray()) {
            if (item.getAsJsonObject().has("image_file_name")) {
                src = item.getAsJsonObject().get("src").getAsString();
            }
        }
        Bitmap uploaded = fetch(src);
        Bitmap local = BitmapFactory.decodeFile(article.getEditData().getContent().get(3).getImagePath());
        assertEquals(local.getWidth() + "x" + local.getHeight(), uploaded.getWidth() + "x" + uploaded.getHeight());
        // Pixel (240,600) lies in the green lower half of the 480x720 photo, away from the yellow
        // corner, so the uploaded image must match the local file exactly there.
        assertEquals(local.getPixel(240, 600), uploaded.getPixel(240, 600));
    }

    @Test
    public void profileImageFromSettings() throws IOException {
        openSettingsGallery();
        pick(PORTRAIT);
        View check = gallery().getChildAt(PORTRAIT).findViewById(R.id.select_image_linear_check);
        // Picking a cell shows its check mark.
        assertEquals(View.VISIBLE, check.getVisibility());
        menu(R.id.action_select_image_complete);
        RecyclerView settings = Host.await(mMain, SettingFragment.class).getView().findViewById(R.id.setting_recycler);

        Bitmap icon = fetch(Host.server().findUser(PrefUtils.getString(mMain, "login_id", null)).get("icon").getAsString());
        assertEquals("180x180", icon.getWidth() + "x" + icon.getHeight());
        // The server stores a 180x180 icon. Pixel (170,170) is near its lower-right corner, so it
        // must be green, not the yellow of the top-left.
        assertTrue(near(icon.getPixel(170, 170), Color.GREEN));
        settle();
        // The settings row loads the new icon later, so this waits until the row shows a bitmap.
        Host.runUntil("the new icon", () -> ((ImageView) settings.findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.setting_img_image)).getDrawable() instanceof BitmapDrawable);
        Bitmap drawn = ((BitmapDrawable) ((ImageView) settings.findViewHolderForAdapterPosition(6).itemView
                .findViewById(R.id.setting_img_image)).getDrawable()).getBitmap();
        assertTrue(near(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2), Color.GREEN));
    }

    @Test
    public void completingWithNothingPickedDoesNothing() {
        openSettingsGallery();
        gallery();
        List<Throwable> crashes = Host.crashes();
        menu(R.id.action_select_image_complete);
        settle();
        // Completing with no photo picked must throw nothing, stay on the gallery and leave the
        // user's icon null.
        assertEquals("[]", crashes.toString());
        assertTrue(Host.content(mMain) instanceof SelectImageFragment);
        assertTrue(Host.server().findUser(PrefUtils.getString(mMain, "login_id", null)).get("icon").isJsonNull());
    }

    @Test
    public void cropKeepsTheChosenRatioAndTurns() {
        editor();
        openGallery();
        // The 800x600 photo cut by each ratio, then 3:4 after a quarter turn; the ratio icons show
        // the photo cut the same way.
        int[][] crops = {{R.id.crop_image_linear_custom, 0, 800, 600}, {R.id.crop_image_linear_1_1, R.id.crop_image_img_icon_1_1, 600, 600},
                {R.id.crop_image_linear_3_4, R.id.crop_image_img_icon_3_4, 450, 600},
                {R.id.crop_image_linear_2_3, R.id.crop_image_img_icon_2_3, 400, 600},
                {R.id.crop_image_linear_9_16, R.id.crop_image_img_icon_9_16, 337, 600}, {R.id.crop_image_linear_3_4, 0, 600, 800}};
        // Each row holds the ratio button, its icon id (0 when there is none to check), and the
        // expected width and height. For example, 9:16 on a 600-high photo gives 600 * 9 / 16 =
        // 337.5, stored as 337.
        for (int[] crop : crops) {
            // The last row is picked out by reference, because the 3:4 values also appear in an
            // earlier row.
            boolean turn = crop == crops[crops.length - 1];
            pick(LANDSCAPE);
            tap(view(R.id.crop_layout));
            Host.await(mMain, CropImageFragment.class);
            settle();
            if (crop[1] != 0) {
                ImageView iconView = view(crop[1]);
                Host.runUntil("the ratio icon", () -> iconView.getDrawable() != null);
                Drawable icon = iconView.getDrawable();
                int width = icon.getIntrinsicWidth();
                int height = icon.getIntrinsicHeight();
                // Cross-multiplies the icon's size with the ratio. A difference of at most crop[3]
                // means the icon's width is within one pixel of height * crop[2] / crop[3].
                assertTrue(width + "x" + height, Math.abs(width * crop[3] - height * crop[2]) <= crop[3]);
            }
            tap(view(crop[0]));
            if (turn) {
                tap(view(R.id.crop_image_imgbtn_rotate));
            }
            Bitmap cropped = complete(R.id.action_crop_image_ok);
            assertEquals(crop[2] + "x" + crop[3], cropped.getWidth() + "x" + cropped.getHeight());
            // Goes back so that the next pick finds the gallery again.
            mMain.onBackPressed();
        }
    }

    @Test
    public void stickersAndTextAreMergedIntoTheImage() {
        editor();
        openGallery();
        pick(LANDSCAPE);
        tap(view(R.id.sticker_layout));
        ViewGroup pallet = view(R.id.color_pallet);
        View layer = view(R.id.sticker);
        // The layer has no size until it is laid out over the photo. Its size is also the size of
        // the merged image.
        Host.runUntil("the photo under the stickers", () -> layer.getHeight() > 0);
        int width = layer.getWidth();
        int height = layer.getHeight();
        // Palette colour 1 is picked before the circle is added, and the merged circle shows red.
        tap(pallet.getChildAt(1));
        tap(view(R.id.circle_button));
        // The circle is dragged to the lower right; a colour picked after the arrow turns it green.
        long t = SystemClock.uptimeMillis();
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width / 2, height / 2, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, width * 3 / 4, height * 3 / 4, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, width * 3 / 4, height * 3 / 4, 0));
        tap(view(R.id.arrow_button));
        tap(pallet.getChildAt(3));
        Bitmap merged = complete(R.id.action_ok);
        int red = ContextCompat.getColor(mMain, R.color.red);
        assertEquals(width + "x" + height, merged.getWidth() + "x" + merged.getHeight());
        assertTrue(near(merged.getPixel(width * 3 / 4, height * 3 / 4), red));
        // The centre, where the circle started, must now be green. The corner pixels show that the
        // yellow corner and the blue photo are still there.
        assertTrue(near(merged.getPixel(width / 2, height / 2), ContextCompat.getColor(mMain, R.color.green_dormy)));
        assertTrue(near(merged.getPixel(5, 5), Color.YELLOW));
        assertTrue(near(merged.getPixel(width - 5, 5), Color.BLUE));

        tap(view(R.id.text_layout));
        tap(view(R.id.add_text_layout));
        // The first focusable view in the newest dialog is its text field.
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getWindow().getDecorView().getFocusables(View.FOCUS_DOWN).get(0)).setText("GG!\nナイス");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(view(R.id.change_color_layout));
        tap(this.<ViewGroup>view(R.id.text_color_pallet).getChildAt(2));
        tap(view(R.id.edge_color_button));
        tap(this.<ViewGroup>view(R.id.edge_color_pallet).getChildAt(0));
        // Palette colours and the edge width are set before the colour change is completed.
        this.<SeekBar>view(R.id.edge_value_seek_bar).setProgress(50);
        tap(view(R.id.color_change_complete_button));
        tap(view(R.id.change_font_layout));
        tap(((ViewGroup) this.<ViewGroup>view(R.id.font_view_pager).getChildAt(0)).getChildAt(2));
        tap(view(R.id.font_change_complete_button));
        tap(view(R.id.align_right_layout));
        Bitmap texted = complete(R.id.action_ok);
        // More than 100 pixels near each of the text's two colours show the text was drawn into
        // the image.
        assertTrue(count(texted, ContextCompat.getColor(mMain, R.color.orange_tangerine)) > 100);
        assertTrue(count(texted, Color.WHITE) > 100);
        // The text is added on top of the earlier merge, so the red circle is still there.
        assertTrue(near(texted.getPixel(width * 3 / 4, height * 3 / 4), red));
    }
}
