/*
 * Holds the article table's column names as constants, spelled and ordered exactly as in
 * DBProvider.Contract.ARTICLE's column list, so the two must change together.
 */
package net.jalnedor.www.gameband.dao.constants;

public class ArticleTable {

    /**
     * article_id is an ordinary column; the id in a .../article/<n> provider URI is matched
     * against SQLite's rowid, not against this column.
     */
    public static final String ARTICLE_ID = "article_id";

    public static final String TITLE = "title";

    public static final String SHORT_TITLE = "short_title";

    public static final String CONTENT = "content";

    public static final String SHORT_CONTENT = "short_content";

    public static final String USER_ID = "user_id";

    public static final String USER_ICON = "user_icon";

    public static final String USER_NICKNAME = "user_nickname";

    public static final String GAME_ID = "game_id";

    public static final String EVENT_ID = "event_id";

    public static final String EVENT_TAG = "event_tag";

    public static final String STATUS = "status";

    public static final String PLAYERS = "players";

    public static final String PAGE_VIEW = "page_view";

    public static final String LIKE_NUMS = "like_nums";

    public static final String I_CAN_NUMS = "i_can_nums";

    public static final String QUESTION_NUMS = "question_nums";

    public static final String WEB_URL = "web_url";

    public static final String TWITTER_SHARE_CONTENT = "twitter_share_content";

    public static final String LINE_SHARE_CONTENT = "line_share_content";

    public static final String CREATED_AT = "created_at";

    public static final String UPDATED_AT = "updated_at";

}
