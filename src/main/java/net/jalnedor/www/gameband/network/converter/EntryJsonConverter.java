/*
 * Turns an article being edited into a JSON request body. fromArticleEditData walks the content
 * items and builds one element for each title, text, headline, subhead, image or video item. Event
 * and play-style items become top-level fields of the entry instead. Styled text goes through
 * contents, which splits the text at URL span edges, then splits each piece at color span edges,
 * then at size span edges, each pass passing its list of [start, end) pairs to the next. Each
 * resulting piece becomes one element carrying either its URL or its color and size numbers.
 */
package net.jalnedor.www.gameband.network.converter;

import android.net.Uri;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.jalnedor.www.gameband.data.ArticleEditContent;
import net.jalnedor.www.gameband.data.ArticleEditData;
import net.jalnedor.www.gameband.data.Video;
import net.jalnedor.www.gameband.ui.fragment.ArticleFragment;
import net.jalnedor.www.gameband.util.ArticleUtils;

public class EntryJsonConverter {

	private static final String TAG = EntryJsonConverter.class.getSimpleName();

	/**
	 * Returns {"entry": {...}}. A title, text, headline or subhead item whose text is empty adds
	 * nothing, and so does an item of any type the switch does not list.
	 */
	public static JsonObject fromArticleEditData(final ArticleEditData data) {

		JsonObject entry = new JsonObject();
		entry.addProperty("user_id", data.getUserId());
		entry.addProperty("game_id", data.getGameId());
		entry.addProperty("status", data.getStatus());
		entry.addProperty("comments_flag", data.getCommentsFlg());

		JsonArray content = new JsonArray();
		for (ArticleEditContent editContent : data.getContent()) {
			JsonObject subElm = null;

			switch (editContent.getDataType()) {
			case ArticleFragment.DATA_TYPE_TITLE:
				if (!TextUtils.isEmpty(editContent.getText())) {
					subElm = new JsonObject();
					subElm.addProperty("type", "title");
					subElm.addProperty("content", editContent.getText().toString());
				}
				break;
			case ArticleFragment.DATA_TYPE_TEXT:
				if (!TextUtils.isEmpty(editContent.getText())) {
					subElm = new JsonObject();
					subElm.addProperty("type", "text");
					// The text must be a Spannable here, or the cast throws ClassCastException.
					// The same holds for headline and subhead.
					subElm.add("contents", contents((Spannable) editContent.getText(), "sentence"));
				}
				break;
			case ArticleFragment.DATA_TYPE_HEADLINE:
				if (!TextUtils.isEmpty(editContent.getText())) {
					subElm = new JsonObject();
					subElm.addProperty("type", "headline");
					subElm.addProperty("content", editContent.getText().toString());
					subElm.add("contents", contents((Spannable) editContent.getText(), "headline"));
				}
				break;
			case ArticleFragment.DATA_TYPE_SUBHEAD:
				if (!TextUtils.isEmpty(editContent.getText())) {
					subElm = new JsonObject();
					subElm.addProperty("type", "subhead");
					subElm.addProperty("content", editContent.getText().toString());
					subElm.add("contents", contents((Spannable) editContent.getText(), "subhead"));
				}
				break;
			case ArticleFragment.DATA_TYPE_IMAGE:
				// An image element is always added, even when neither a URL nor a local path is
				// set, in which case it carries only its type.
				subElm = new JsonObject();
				subElm.addProperty("type", "image");
				if (!TextUtils.isEmpty(editContent.getImageUrl())) {
					subElm.addProperty("src", editContent.getImageUrl());
				}
				String localUrl = editContent.getImagePath();
				if (!TextUtils.isEmpty(localUrl)) {
					Uri uri = Uri.parse(editContent.getImagePath());
					// "?status=local" is appended only when the path has no query yet:
					// /sdcard/a.jpg becomes /sdcard/a.jpg?status=local, while /sdcard/a.jpg?x=1 is
					// kept as it is.
					subElm.addProperty("local", localUrl + (TextUtils.isEmpty(uri.getQuery()) ? "?status=local" : ""));
					// File.getName keeps only the last path segment, so /sdcard/a.jpg gives a.jpg.
					subElm.addProperty("image_file_name", new File(localUrl).getName());
				}
				break;
			case ArticleFragment.DATA_TYPE_MOVIE:
				subElm = new JsonObject();
				// The video's fields are read directly, so getVideo must not return null for a
				// movie item.
				Video video = editContent.getVideo();
				subElm.addProperty("type", "video");
				if (!TextUtils.isEmpty(video.thumbnailUrl)) {
					subElm.addProperty("src", video.thumbnailUrl);
				}
				localUrl = video.thumbnailPath;
				if (!TextUtils.isEmpty(localUrl)) {
					Uri uri = Uri.parse(localUrl);
					subElm.addProperty("local", localUrl + (TextUtils.isEmpty(uri.getQuery()) ? "?status=local" : ""));
				}
				if (!TextUtils.isEmpty(video.videoUrl)) {
					subElm.addProperty("video_src", video.videoUrl);
				}
				localUrl = video.videoPath;
				if (!TextUtils.isEmpty(localUrl)) {
					Uri uri = Uri.parse(localUrl);
					subElm.addProperty("video_local", localUrl + (TextUtils.isEmpty(uri.getQuery()) ? "?status=local" : ""));
				}
				localUrl = video.videoPath;
				if (!TextUtils.isEmpty(localUrl)) {
					subElm.addProperty("video_file_name", new File(localUrl).getName());
				}
				break;
			case ArticleFragment.DATA_TYPE_EVENT:
				// Event and play-style items write into the entry itself, not the content array.
				// If several are present, the later one wins because addProperty replaces a member
				// with the same name.
				entry.addProperty("event_id", editContent.getEvent().getId());
				break;
			case ArticleFragment.DATA_TYPE_PLAY_STYLE:
				entry.addProperty("players", editContent.getPlayStyle());
				break;
			}

			if (subElm != null) {
				content.add(subElm);
			}
		}
		// The array is added as its JSON text, so "content" is a string that the receiver must
		// parse a second time.
		entry.addProperty("content", content.toString());
		JsonObject json = new JsonObject();
		json.add("entry", entry);
		return json;
	}

	/**
	 * Builds the run list for one styled text. Elements of the given type carry color and size
	 * numbers, and URL pieces become "url" elements.
	 */
	private static JsonArray contents(final Spannable span, String type) {
		JsonArray textJsonArray = new JsonArray();

		// Spans of any class count here, so text carrying only unrelated spans still goes through
		// the range split below.
		Object[] spans = span.getSpans(0, span.length(), Object.class);
		if (spans != null && spans.length > 0) {
			// Example: in 20 characters with a URL at [5,10] and a color span at [12,15], the URL
			// pass gives [0,5], [5,10], [10,20]. The color pass turns [10,20] into [10,12],
			// [12,15], [15,20]. With no size spans the size pass copies that list.
			List<int[]> ranges = getUrlSpanRanges(span);
			ranges = getTextColorRanges(span, ranges);
			ranges = getTextSizeRanges(span, ranges);
			for (int[] range : ranges) {
				JsonObject subElm;
				Object[] tmpSpans = span.getSpans(range[0], range[1], Object.class);
				if (tmpSpans == null || tmpSpans.length <= 0) {
					subElm = new JsonObject();
					subElm.addProperty("type", type);
					subElm.addProperty("content", span.subSequence(range[0], range[1]).toString());
					subElm.addProperty("color", 0);
					subElm.addProperty("size", 0);
					textJsonArray.add(subElm);
					continue;
				}

				URLSpan[] urlSpans = span.getSpans(range[0], range[1], URLSpan.class);
				// A URL takes priority: only the first URL span found is used, and no color or
				// size is written for that piece.
				if (urlSpans != null && urlSpans.length > 0) {
					subElm = new JsonObject();
					subElm.addProperty("type", "url");
					subElm.addProperty("content", span.subSequence(range[0], range[1]).toString());
					subElm.addProperty("src", urlSpans[0].getURL());
					textJsonArray.add(subElm);
					continue;
				}

				int color = 0;
				int textSize = 0;
				ForegroundColorSpan[] colorSpans = span.getSpans(range[0], range[1], ForegroundColorSpan.class);
				if (colorSpans != null && colorSpans.length > 0) {
					// Only the first color and size spans found are used. ArticleUtils maps the
					// raw color and the size factor to the numbers sent, and each value stays 0
					// when no such span is found.
					color = ArticleUtils.getColorNumber(colorSpans[0].getForegroundColor());
				}
				RelativeSizeSpan[] sizeSpans = span.getSpans(range[0], range[1], RelativeSizeSpan.class);
				if (sizeSpans != null && sizeSpans.length > 0) {
					textSize = ArticleUtils.getTextSizeNumber(sizeSpans[0].getSizeChange());
				}

				subElm = new JsonObject();
				subElm.addProperty("type", type);
				subElm.addProperty("content", span.subSequence(range[0], range[1]).toString());
				subElm.addProperty("color", color);
				subElm.addProperty("size", textSize);
				textJsonArray.add(subElm);
			}
		} else {
			// With no spans at all, the whole text becomes one run whose type is "sentence"
			// whatever type was passed.
			JsonObject subElm = new JsonObject();
			subElm.addProperty("type", "sentence");
			subElm.addProperty("content", span.toString());
			subElm.addProperty("color", 0);
			subElm.addProperty("size", 0);
			textJsonArray.add(subElm);
		}

		return textJsonArray;
	}

	/**
	 * Covers the whole text with contiguous pieces: the URL ranges plus the plain gaps before,
	 * between and after them. For URLs at [3,7] in 10 characters the result is [0,3], [3,7],
	 * [7,10]. Text without URLs gives the single piece [0, length].
	 */
	private static List<int[]> getUrlSpanRanges(final Spannable span) {
		URLSpan[] urlSpans = span.getSpans(0, span.length(), URLSpan.class);
		List<int[]> urlSpanRanges = new ArrayList<int[]>();

		if (urlSpans != null && urlSpans.length > 0) {
			// getSpans returns the spans in the order they were set, so they are put in text order.
			Arrays.sort(urlSpans, (a, b) -> span.getSpanStart(a) - span.getSpanStart(b));
			URLSpan targetSpan = urlSpans[0];
			int start = span.getSpanStart(targetSpan);
			// A URL at position 0 needs no leading gap, and the empty list also keeps the loop
			// from adding one.
			if (start != 0) {
				urlSpanRanges.add(new int[]{0, start});
			}
			
			// Ranges are emitted in text order, and the gaps are computed from the previous range's
			// end.
			for (URLSpan urlSpan : urlSpans) {
				// fill the plain-text gap between the previous range and this URL
				if (urlSpanRanges.size() > 0) {
					int[] preranges = urlSpanRanges.get(urlSpanRanges.size() - 1);
					if (preranges[1] < span.getSpanStart(urlSpan)) {
						urlSpanRanges.add(new int[]{preranges[1], span.getSpanStart(urlSpan)});
					}
				}
				urlSpanRanges.add(new int[]{span.getSpanStart(urlSpan), span.getSpanEnd(urlSpan)});
			}

			URLSpan lastSpan = urlSpans[urlSpans.length - 1];
			int end = span.getSpanEnd(lastSpan);
			if (end != span.length()) {
				urlSpanRanges.add(new int[]{span.getSpanEnd(lastSpan), span.length()});
			}
		} else {
			urlSpanRanges.add(new int[]{0, span.length()});
		}

		return urlSpanRanges;
	}

	/**
	 * Splits each piece from the URL pass at the edges of the color spans that overlap it,
	 * clipping each span to the piece. One output list is shared by all input pieces, so the
	 * "previous piece" may come from an earlier input range. Example: the piece [0,10] with color
	 * [2,5] gives [0,2], [2,5], [5,10].
	 */
	private static List<int[]> getTextColorRanges(final Spannable span, List<int[]> ranges) {
		List<int[]> colorRanges = new ArrayList<int[]>();
		for (int[] range : ranges) {
			ForegroundColorSpan[] colorSpans = span.getSpans(range[0], range[1], ForegroundColorSpan.class);
			if (colorSpans != null && colorSpans.length > 0) {
				// In text order; a span overlapping the previous piece starts where that piece
				// ends, and one it covers adds nothing.
				Arrays.sort(colorSpans, (a, b) -> span.getSpanStart(a) - span.getSpanStart(b));
				for (ForegroundColorSpan colorSpan : colorSpans) {
					int start = span.getSpanStart(colorSpan);
					int end = span.getSpanEnd(colorSpan);
					if (colorRanges.size() == 0) {
						if (range[0] < start) {
							colorRanges.add(new int[]{0, start});
						}
					} else {
						int[] preranges = colorRanges.get(colorRanges.size() - 1);
						if (preranges[1] < start) {
							colorRanges.add(new int[]{preranges[1], start});
						}
						// A span that starts inside the previous piece is moved to that piece's
						// end, so pieces do not overlap. For spans [2,6] and [4,8] the second
						// yields [6,8], and one lying wholly inside the previous piece gives start
						// >= end and adds nothing.
						start = start < preranges[1] ? preranges[1] : start;
					}
					// Clipping to range[1] keeps a span that runs past the piece from crossing
					// into the next URL piece.
					end = range[1] < end ? range[1] : end;
					if (start < end) {
						colorRanges.add(new int[]{start < range[0] ? range[0] : start, end});
					}
				}

				// Adds the plain text after the last color span as its own piece, up to the end of
				// the input piece.
				int end = colorRanges.isEmpty() ? range[0] : colorRanges.get(colorRanges.size() - 1)[1];
				if (end < range[1]) {
					colorRanges.add(new int[]{end, range[1]});
				}
			} else {
				colorRanges.add(new int[]{range[0], range[1]});
			}
		}

		// An empty result falls back to the input pieces. With more than one piece, any text left
		// after the last one is added as a final piece reaching the text length.
		if (colorRanges.size() == 0) {
			colorRanges.addAll(ranges);
		} else if (colorRanges.size() > 1) {
			int[] preranges = colorRanges.get(colorRanges.size() - 1);
			if (preranges[1] < span.length()) {
				colorRanges.add(new int[]{preranges[1], span.length()});
			}
		}

		return colorRanges;
	}

	/**
	 * Applies the same split as getTextColorRanges to relative-size spans over the color pass's
	 * pieces. For example, with [0,2] already listed, the piece [2,5] and a size span [3,9] give
	 * [2,3] and [3,5], the span being clipped at 5.
	 */
	private static List<int[]> getTextSizeRanges(Spannable span, List<int[]> ranges) {
		List<int[]> sizeRanges = new ArrayList<int[]>();
		for (int[] range : ranges) {
			RelativeSizeSpan[] sizeSpans = span.getSpans(range[0], range[1], RelativeSizeSpan.class);
			if (sizeSpans != null && sizeSpans.length > 0) {
				// In text order; a span overlapping the previous piece starts where that piece
				// ends, and one it covers adds nothing.
				Arrays.sort(sizeSpans, (a, b) -> span.getSpanStart(a) - span.getSpanStart(b));
				for (RelativeSizeSpan sizeSpan : sizeSpans) {
					int start = span.getSpanStart(sizeSpan);
					int end = span.getSpanEnd(sizeSpan);
					if (sizeRanges.size() == 0) {
						if (range[0] < start) {
							// The leading gap starts at the piece's own start, range[0].
							sizeRanges.add(new int[]{range[0], start});
						}
					} else {
						int[] preranges = sizeRanges.get(sizeRanges.size() - 1);
						if (preranges[1] < start) {
							sizeRanges.add(new int[]{preranges[1], start});
						}
						start = start < preranges[1] ? preranges[1] : start;
					}
					end = range[1] < end ? range[1] : end;
					if (start < end) {
						sizeRanges.add(new int[]{start < range[0] ? range[0] : start, end});
					}
				}

				int end = sizeRanges.isEmpty() ? range[0] : sizeRanges.get(sizeRanges.size() - 1)[1];
				if (end < range[1]) {
					sizeRanges.add(new int[]{end, range[1]});
				}
			} else {
				sizeRanges.add(new int[]{range[0], range[1]});
			}
		}

		// As in the color pass: fall back to the input when nothing was produced, otherwise extend
		// the coverage to the text length.
		if (sizeRanges.size() == 0) {
			sizeRanges.addAll(ranges);
		} else if (sizeRanges.size() > 1) {
			int[] preranges = sizeRanges.get(sizeRanges.size() - 1);
			if (preranges[1] < span.length()) {
				sizeRanges.add(new int[]{preranges[1], span.length()});
			}
		}

		return sizeRanges;
	}
}
