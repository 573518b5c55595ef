/*
 * Turns a saved entry from the network layer into the list of rows the article editor shows.
 * fromEntry copies the entry's ids, status and comment flag, parses the entry's JSON content into
 * EntryContent elements, and maps each known element type to rows through the private create
 * helpers, joining styled child pieces into single spannable rows. It then pads the list so that
 * it opens with a title row, holds at least one headline, subhead or text row, and ends with one
 * of those. Only after that does it insert the event row and, when the game asks for it, a
 * play-style row at fixed indices. Every method is static, and no state is shared beyond the
 * separator constant.
 */
package net.jalnedor.www.gameband.data.converter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;

import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.network.entity.Entry;
import net.jalnedor.www.gameband.network.entity.EntryContent;
import net.jalnedor.www.gameband.network.entity.Event;
import net.jalnedor.www.gameband.ui.fragment.ArticleFragment;
import net.jalnedor.www.gameband.util.ArticleUtils;
import net.jalnedor.www.gameband.util.GsonProvider;

/**
 * 記事投稿画面に表示する記事のデータをデータモデル{@link ArticleEditData}に
 * 変換するためのコンバータクラス
 */
public class ArticleEditDataConverter {

    /**
     * Paragraph breaks are found by searching for two of these in a row. On Android the property
     * is a single newline, so the paragraph separator is two characters long.
     */
    private static final String BR = System.getProperty("line.separator");

    /**
     * A null entry yields an ArticleEditData with nothing set and no content list. For a non-null
     * entry the user, game and event objects are dereferenced directly, and rows are built in the
     * stored element order before the padding and fixed rows are added.
     */
    public static ArticleEditData fromEntry(Context context, Entry entry) {
        ArticleEditData articleData = new ArticleEditData();

        if (entry != null) {
            articleData.setId(entry.getId());
            articleData.setUserId(entry.getUser().getId());
            articleData.setGameId(entry.getGame().getId());
            articleData.setEventId(entry.getEvent().getId());
            articleData.setStatus(entry.getStatus());
            articleData.setCommentsFlg(entry.getCommentsFlag());

            Gson gson = GsonProvider.get();
            // The content field holds a JSON array; the anonymous TypeToken subclass keeps the
            // generic element type, so Gson builds EntryContent objects rather than plain maps.
            List<EntryContent> entryContents = gson.fromJson(entry.getContent(), new TypeToken<List<EntryContent>>() {}.getType());
            List<ArticleEditContent> contents = new ArrayList<>();
            for (EntryContent content : entryContents) {
                // Element types other than the five handled below match no case and add no row, so
                // they are dropped from the editor list.
                switch (content.getType()) {
                    case "title":
                        contents.add(createTextData(content.getContent(), ArticleFragment.DATA_TYPE_TITLE));
                        break;
                    case "headline":
                        // Child types are not checked here, so every child is treated as a
                        // sentence. Example: children "Big" with a nonzero color and " win" with a
                        // nonzero size become one row reading "Big win", with the color span on
                        // [0,3) and the size span on [3,7). Appending a spanned piece to a
                        // SpannableStringBuilder carries its spans along at the new offset.
                        if (content.getContents() != null && content.getContents().length > 0) {
                            ArrayList<ArticleEditContent> sentences = new ArrayList<>();
                            // Each child keeps its own color and size spans, and all children are
                            // joined into one headline row.
                            Stream.of(content.getContents())
                                    .forEach(c -> sentences.add(createSentenceData(context, c, 0, c.getContent().length(), ArticleFragment.DATA_TYPE_HEADLINE)));
                            ArticleEditContent sentenceRow = new ArticleEditContent();
                            sentenceRow.setDataType(ArticleFragment.DATA_TYPE_HEADLINE);
                            SpannableStringBuilder sentence = new SpannableStringBuilder();
                            Stream.of(sentences)
                                    .map(s -> s.getText())
                                    .forEach(s -> sentence.append(s));
                            sentenceRow.setText(sentence);
                            contents.add(sentenceRow);
                        } else {
                            // プロパティとして文字列しか持たないパターン
                            contents.add(createTextData(content.getContent(), ArticleFragment.DATA_TYPE_HEADLINE));
                        }
                        break;
                    case "subhead":
                        if (content.getContents() != null && content.getContents().length > 0) {
                            ArrayList<ArticleEditContent> sentences = new ArrayList<>();
                            // Same joining as for headlines, but producing a subhead row.
                            Stream.of(content.getContents())
                                    .forEach(c -> sentences.add(createSentenceData(context, c, 0, c.getContent().length(), ArticleFragment.DATA_TYPE_SUBHEAD)));
                            ArticleEditContent sentenceRow = new ArticleEditContent();
                            sentenceRow.setDataType(ArticleFragment.DATA_TYPE_SUBHEAD);
                            SpannableStringBuilder sentence = new SpannableStringBuilder();
                            Stream.of(sentences)
                                    .map(s -> s.getText())
                                    .forEach(s -> sentence.append(s));
                            sentenceRow.setText(sentence);
                            contents.add(sentenceRow);
                        } else {
                            // プロパティとして文字列しか持たないパターン
                            contents.add(createTextData(content.getContent(), ArticleFragment.DATA_TYPE_SUBHEAD));
                        }
                        break;
                    case "text":
                        // Unlike headlines, a text element can become several rows. The sentences
                        // list collects pieces across all children in order, and each paragraph
                        // break closes the current row with every piece gathered so far, including
                        // url pieces from earlier children.
                        if (content.getContents() != null && content.getContents().length > 0) {
                            ArrayList<ArticleEditContent> sentences = new ArrayList<>();

                            // Children whose type is neither sentence nor url add no piece.
                            for (EntryContent textContent : content.getContents()) {
                                if ("sentence".equals(textContent.getType())) {
                                    // 空行（改行2つ）で段落ごとに分割する
                                    String text = textContent.getContent();
                                    final int paragraphSeparatorLength = (BR + BR).length();
                                    // Without a break, the whole child becomes one piece and the
                                    // row stays open, so consecutive sentence children with
                                    // different styles end up in the same row.
                                    if (text.length() >= paragraphSeparatorLength && TextUtils.indexOf(text, BR + BR) >= 0) {
                                        int start = 0;
                                        // For "ab\n\ncd" the first pass adds [0,2) "ab", ends the
                                        // body row there and sets start to 4; the next search
                                        // fails, so [4,6) "cd" is added to a new row and start
                                        // becomes -1, which ends the loop. As when a blank line is
                                        // typed in the editor, the separator is not copied into
                                        // any row. A trailing "\n\n" yields a final empty row.
                                        while (start >= 0) {
                                            int end = TextUtils.indexOf(text, BR + BR, start);
                                            if (end >= 0) {
                                                // 次の段落は区切りの改行の直後から始まる
                                                int paragraphEnd = end + paragraphSeparatorLength;
                                                sentences.add(createSentenceData(context, textContent, start, end, ArticleFragment.DATA_TYPE_TEXT));
                                                ArticleEditContent paragraphRow = new ArticleEditContent();
                                                paragraphRow.setDataType(ArticleFragment.DATA_TYPE_TEXT);
                                                SpannableStringBuilder paragraph = new SpannableStringBuilder();
                                                Stream.of(sentences)
                                                        .map(s -> s.getText())
                                                        .forEach(s -> paragraph.append(s));
                                                paragraphRow.setText(paragraph);
                                                contents.add(paragraphRow);
                                                sentences.clear();
                                                start = paragraphEnd;
                                            } else {
                                                // The last paragraph of this child is not closed
                                                // here. It waits in sentences until the next break
                                                // in a later sentence child, or until the row built
                                                // after the loop over children.
                                                sentences.add(createSentenceData(context, textContent, start, text.length(), ArticleFragment.DATA_TYPE_TEXT));
                                                start = end;
                                            }
                                        }
                                    } else {
                                        sentences.add(createSentenceData(context, textContent, 0, textContent.getContent().length(), ArticleFragment.DATA_TYPE_TEXT));
                                    }
                                } else if ("url".equals(textContent.getType())) {
                                    // A url child becomes a linked piece inside the same text
                                    // row, so links stay in line with the surrounding sentences.
                                    sentences.add(createLinkedTextData(textContent));
                                }
                            }
                            // Whatever is left after the last child forms the final text row. A
                            // text element therefore gives one more row than the number of breaks
                            // found, and if no child added a piece, the row is still added with
                            // empty text.
                            ArticleEditContent textRow = new ArticleEditContent();
                            textRow.setDataType(ArticleFragment.DATA_TYPE_TEXT);
                            SpannableStringBuilder text = new SpannableStringBuilder();
                            Stream.of(sentences)
                                    .map(s -> s.getText())
                                    .forEach(s -> text.append(s));
                            textRow.setText(text);
                            contents.add(textRow);
                        } else {
                            // A text element with no children still yields an empty text row, so
                            // its position in the list is kept.
                            contents.add(createTextData(null, ArticleFragment.DATA_TYPE_TEXT));
                        }
                        break;
                    case "image":
                        contents.add(createImageData(content));
                        break;
                    case "video":
                        contents.add(createVideoData(content));
                        break;
                }
            }

            // 先頭の要素はタイトルなので先頭にタイトルが存在しなかったらタイトルの空行を追加
            if (contents.isEmpty() || contents.get(ArticleEditContent.INDEX_TITLE).getDataType() != ArticleFragment.DATA_TYPE_TITLE) {
                // Inserting at INDEX_TITLE shifts the existing rows up by one, so the stored
                // elements keep their order after the new blank title.
                contents.add(ArticleEditContent.INDEX_TITLE, createTextData(null, ArticleFragment.DATA_TYPE_TITLE));
            }

            // テキストの本文が存在しない場合は本文の空行を追加
            boolean hasTextBody = false;
            // Text, headline and subhead rows all count as editable body text.
            for (ArticleEditContent articleEditContent : contents) {
                if (articleEditContent.getDataType() == ArticleFragment.DATA_TYPE_TEXT ||
                        articleEditContent.getDataType() == ArticleFragment.DATA_TYPE_HEADLINE ||
                        articleEditContent.getDataType() == ArticleFragment.DATA_TYPE_SUBHEAD) {
                    hasTextBody = true;
                    break;
                }
            }
            // Example: stored [title, image] has no body, so an empty text row is appended, giving
            // [title, image, text]; the last-row check below then finds a text row and adds
            // nothing more.
            if (!hasTextBody) {
                contents.add(createTextData(null, ArticleFragment.DATA_TYPE_TEXT));
            }

            // 末尾の要素が本文・見出し・小見出しでない場合は、本文の空行を追加
            ArticleEditContent lastArticleEditContent = contents.get(contents.size() - 1);
            // Example: [title, text, image] has a body but ends with an image, so an empty text
            // row goes after the image.
            if (lastArticleEditContent.getDataType() != ArticleFragment.DATA_TYPE_HEADLINE &&
                    lastArticleEditContent.getDataType() != ArticleFragment.DATA_TYPE_SUBHEAD &&
                    lastArticleEditContent.getDataType() != ArticleFragment.DATA_TYPE_TEXT) {
                contents.add(createTextData(null, ArticleFragment.DATA_TYPE_TEXT));
            }

            // 試合情報
            contents.add(ArticleEditContent.INDEX_EVENT, createEventData(entry.getEvent()));
            // プレイスタイル（ゲームのplayersFlagが立っている場合のみ）
            if (entry.getGame().getPlayersFlag()) {
                // This runs after the event row is in place, so INDEX_PLAY_STYLE counts positions
                // in a list that already holds it. Both fixed rows are inserted after the padding,
                // so the body and last-row checks above never see them.
                contents.add(ArticleEditContent.INDEX_PLAY_STYLE, createPlayStyleData(entry.getPlayers()));
            }

            // The content list is set only on this non-null path.
            articleData.setContent(contents);
        }

        return articleData;
    }

    /**
     * Null and the empty string both give a row with empty but non-null text, which is how callers
     * request a blank title or body row.
     */
    @NonNull
    private static ArticleEditContent createTextData(@Nullable String str, int dataType) {
        ArticleEditContent textData = new ArticleEditContent();
        textData.setDataType(dataType);
        SpannableStringBuilder text = new SpannableStringBuilder("");
        if (!TextUtils.isEmpty(str)) {
            text.append(str);
        }
        textData.setText(text);
        return textData;
    }

    /**
     * Copies the characters in [start, end) of the child's content, then styles the whole copied
     * piece. start and end index the child's string, while the spans index the new piece from 0,
     * so a slice taken from the middle of a child still gets the child's full style.
     */
    @NonNull
    private static ArticleEditContent createSentenceData(Context context, EntryContent content, int start, int end, int dataType) {
        ArticleEditContent sentenceData = new ArticleEditContent();
        sentenceData.setDataType(dataType);
        SpannableStringBuilder sentence = new SpannableStringBuilder("");
        sentence.append(content.getContent(), start, end);
        // Spannable設定

        // 文字色設定（0の場合は設定しない）
        int color = content.getColor();
        // A stored code is turned into a color by ArticleUtils. EXCLUSIVE_EXCLUSIVE keeps text
        // later inserted at either end of the piece from picking up the span.
        if (color != 0) {
            sentence.setSpan(new ForegroundColorSpan(ArticleUtils.getColorResource(color)), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 文字サイズ設定（0の場合は設定しない）
        int size = content.getSize();
        // The size code becomes a ratio to the normal text size, applied over the same whole-piece
        // range as the color.
        if (size != 0) {
            sentence.setSpan(new RelativeSizeSpan(ArticleUtils.getTextSizeProportion(size)), 0, sentence.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        sentenceData.setText(sentence);
        return sentenceData;
    }

    /**
     * The visible text is the element's content and the link target is its src. One URLSpan covers
     * the whole text, so after joining the link stays on exactly those characters.
     */
    @NonNull
    private static ArticleEditContent createLinkedTextData(@NonNull EntryContent content) {
        ArticleEditContent contentData = new ArticleEditContent();
        contentData.setDataType(ArticleFragment.DATA_TYPE_TEXT);
        SpannableStringBuilder url = new SpannableStringBuilder("");
        url.append(content.getContent());
        url.setSpan(new URLSpan(content.getSrc()), 0, url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentData.setText(url);
        return contentData;
    }

    /**
     * The row carries the event object itself rather than text; it is given the event type so the
     * editor can tell it apart.
     */
    @NonNull
    private static ArticleEditContent createEventData(Event event) {
        ArticleEditContent eventData = new ArticleEditContent();
        eventData.setDataType(ArticleFragment.DATA_TYPE_EVENT);
        eventData.setEvent(event);
        return eventData;
    }

    /**
     * The play-style value is stored as given, with no range check.
     */
    @NonNull
    private static ArticleEditContent createPlayStyleData(int playStyle) {
        ArticleEditContent playStyleData = new ArticleEditContent();
        playStyleData.setDataType(ArticleFragment.DATA_TYPE_PLAY_STYLE);
        playStyleData.setPlayStyle(playStyle);
        return playStyleData;
    }

    @NonNull
    private static ArticleEditContent createImageData(@NonNull EntryContent content) {
        ArticleEditContent contentData = new ArticleEditContent();
        contentData.setDataType(ArticleFragment.DATA_TYPE_IMAGE);
        // 端末内の画像のパスを持っている場合
        if (!TextUtils.isEmpty(content.getLocal())) {
            // URIをpathに
            Uri imageUri = Uri.parse(content.getLocal());
            contentData.setImagePath(imageUri.getPath());
        }
        contentData.setImageUrl(content.getSrc());
        return contentData;
    }

    /**
     * Both paths start as empty strings and are replaced only when a local URI is stored, in the
     * same way as for images.
     */
    @NonNull
    private static ArticleEditContent createVideoData(@NonNull EntryContent content) {
        String thumbnailPath = "";
        // 端末内のサムネイル画像のパスを持っている場合
        if (!TextUtils.isEmpty(content.getLocal())) {
            // URIをpathに
            Uri thumbnailUri = Uri.parse(content.getLocal());
            thumbnailPath = thumbnailUri.getPath();
        }
        String videoPath = "";
        // 端末内の動画のパスを持っている場合
        if (!TextUtils.isEmpty(content.getVideoLocal())) {
            // URIをpathに
            Uri videoUri = Uri.parse(content.getVideoLocal());
            videoPath = videoUri.getPath();
        }

        // The thumbnail is decoded only to read its width and height. With an empty or unreadable
        // path, decodeFile returns null and the video is built with 0 by 0.
        Bitmap thumbnailBitmap = BitmapFactory.decodeFile(thumbnailPath);
        Video video;
        if (thumbnailBitmap != null) {
            // 第２引数と第３引数はサムネイル画像の幅と高さを入れる
            video = new Video(videoPath, thumbnailBitmap.getWidth(), thumbnailBitmap.getHeight(),thumbnailPath);
            // Recycling frees the pixel memory at once, since only the dimensions were kept; the
            // bitmap must not be used after this call.
            thumbnailBitmap.recycle();
        } else {
            video = new Video(videoPath, 0, 0,thumbnailPath);
        }
        // For videos, src holds the remote thumbnail URL and videoSrc the remote video URL, the
        // counterparts of local and videoLocal above.
        video.videoUrl = content.getVideoSrc();
        video.thumbnailUrl = content.getSrc();
        ArticleEditContent videoData = new ArticleEditContent();
        videoData.setDataType(ArticleFragment.DATA_TYPE_MOVIE);
        videoData.setVideo(video);
        return videoData;
    }

}
