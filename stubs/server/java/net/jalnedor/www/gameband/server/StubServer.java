// Stand-in for the app's REST server: a small in-memory server on the loopback address, written
// from the app's callers (network/*Api, EntryJsonConverter, MediaUploadManager, PreviewFragment)
// for tests and the start. Sessions by cookie, users, games from games.json beside this class,
// entries and their media, events, questions and comments, comment notifications, version.
package net.jalnedor.www.gameband.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Serves the app's REST calls from in-memory maps on a loopback HttpServer, so all state lives
 * only as long as this instance. handle may first wait on the hold latch, then reads the body and
 * runs route while holding this instance's lock, the same lock the synchronized accessors use; any
 * RuntimeException becomes a 400 JSON error. route answers version, sign-up, sign-in, sign-out,
 * games, game icons, media and entry pages without a session, and every other call only when the
 * session cookie maps to a user, else 401. Deleting an entry also deletes its questions, and
 * deleting a question or comment drops its comments and notifications. A new comment queues
 * notifications for the entry's owner and the question's asker, except the comment's writer.
 */
public class StubServer {
  private static final String ROOT = "/v101/";
  private static final String COOKIE = "_gb_session";
  private static final int PER_PAGE = 30;
  private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxxx");
  private static final String[] PROFILE = {"introduction", "twitter_url", "youtube_url", "lobi_url", "kamcord_url"};

  private final Gson gson = new Gson();
  private final JsonParser parser = new JsonParser();
  private final JsonArray games;
  private final Map<String, User> users = new LinkedHashMap<>();
  private final Map<String, String> sessions = new HashMap<>();
  private final Map<String, Entry> entries = new LinkedHashMap<>();
  private final Map<String, Event> events = new LinkedHashMap<>();
  private final Map<String, Question> questions = new LinkedHashMap<>();
  private final Map<String, Comment> comments = new LinkedHashMap<>();
  private final List<Note> notes = new ArrayList<>();
  private final Map<String, Media> media = new HashMap<>();
  private final Map<String, String> pushEndpoints = new HashMap<>();
  private final Map<String, Integer> reports = new HashMap<>();
  private int lastId;
  private long lastMillis;
  private boolean updateRequired;
  private String updateMessage;
  private String updateUrl;
  private HttpServer server;
  private String baseUrl;
  private volatile CountDownLatch hold = new CountDownLatch(0);
  private volatile String held;

  static class User { String id, account, email, nickname, password, icon; Map<String, String> profile = new LinkedHashMap<>(); }
  static class Entry { String id, userId, gameId, eventId, createdAt, updatedAt; int status, players, commentsFlag, pageView;
    JsonArray items = new JsonArray(); Set<String> uploaded = new HashSet<>(); }
  static class Event { String id, userId, gameId, name, tag; }
  static class Question { String id, entryId, userId, nickname, title, content, updatedAt; List<Comment> comments = new ArrayList<>(); }
  static class Comment { String id, questionId, userId, content, updatedAt; }
  static class Note { String userId, questionId, commentId, information; int status; }
  static class Media { String type; byte[] data; Media(String t, byte[] d) { type = t; data = d; } }
  static class Part { String name, filename, type; byte[] data; String text() { return new String(data, StandardCharsets.UTF_8); } }
  static class Reply { int code; String type, cookie; byte[] data;
    Reply(int c, String t, byte[] d) { code = c; type = t; data = d; } }

  public StubServer() {
    try (InputStream in = StubServer.class.getResourceAsStream("games.json")) {
      games = parser.parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Starts on a free loopback port; returns the base URL "http://127.0.0.1:PORT/v101/". */
  public synchronized String start() throws IOException {
    InetAddress loopback = InetAddress.getLoopbackAddress();
    server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
    server.createContext(ROOT, this::handle);
    server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
    server.start();
    baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + ROOT;
    return baseUrl;
  }

  public synchronized String getBaseUrl() { return baseUrl; }

  // ---- the web's part and test accessors ----

  /** A reader's question from the web (guest). Returns its id. */
  public String addQuestion(String entryId, String nickname, String title, String content) {
    return addQuestion(entryId, null, nickname, title, content);
  }

  /** A reader's question from the web by a signed-up user (userId may be null). Returns its id. */
  public synchronized String addQuestion(String entryId, String userId, String nickname, String title, String content) {
    if (!entries.containsKey(entryId)) throw new IllegalArgumentException("no entry " + entryId);
    Question q = new Question();
    q.id = newId(); q.entryId = entryId; q.userId = userId; q.nickname = nickname; q.title = title; q.content = content;
    q.updatedAt = now();
    questions.put(q.id, q);
    return q.id;
  }

  /** Creates a user as sign-up does; returns its login (account). */
  public synchronized String signUp(String nickname, String password) { return createUser(nickname, password).account; }

  public synchronized void endAllSessions() { sessions.clear(); }

  /**
   * As a slow network: each request whose "METHOD path?query" (decoded) contains the text is
   * answered only after release().
   */
  public void hold(String text) { hold = new CountDownLatch(1); held = text; }

  public void release() { held = null; hold.countDown(); }

  /** required=false: etc/version answers {"ret":1}; true: {"ret":0,"message","android_url"}. */
  public synchronized void setNewerVersionRequired(boolean required, String message, String androidUrl) {
    updateRequired = required; updateMessage = message; updateUrl = androidUrl;
  }

  /** The user whose account or email is login, as the API's User JSON plus "password"; or null. */
  public synchronized JsonObject findUser(String login) {
    User u = userByLogin(login);
    if (u == null) return null;
    JsonObject o = userJson(u);
    o.addProperty("password", u.password);
    return o;
  }

  public synchronized JsonObject getEntry(String id) { return entries.containsKey(id) ? entryJson(entries.get(id)) : null; }

  public synchronized JsonObject getQuestion(String id) { return questions.containsKey(id) ? questionJson(questions.get(id)) : null; }

  public synchronized String getPushEndpoint(String userId) { return pushEndpoints.get(userId); }

  /** kind is "question" or "comment". */
  public synchronized int getReportCount(String kind, String id) { return reports.getOrDefault(kind + ":" + id, 0); }

  // ---- HTTP ----

  private void handle(HttpExchange ex) throws IOException {
    String text = held;
    CountDownLatch latch = hold;
    if (text != null && (ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getQuery()).contains(text)) {
      try {
        latch.await();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    Reply r;
    try {
      byte[] body = readAll(ex.getRequestBody());
      synchronized (this) {
        r = route(ex, body);
      }
    } catch (RuntimeException e) {
      r = err(400, String.valueOf(e));
    }
    try {
      if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", r.cookie);
      boolean empty = r.code == 204 || r.data == null;
      if (!empty) ex.getResponseHeaders().set("Content-Type", r.type);
      ex.sendResponseHeaders(r.code, empty ? -1 : r.data.length);
      if (!empty) ex.getResponseBody().write(r.data);
    } finally {
      ex.close();
    }
  }

  private Reply route(HttpExchange ex, byte[] body) {
    String call = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().substring(ROOT.length());
    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
    Matcher m;
    if (call.equals("GET etc/version")) {
      JsonObject o = new JsonObject();
      o.addProperty("ret", updateRequired ? 0 : 1);
      if (updateRequired) { o.addProperty("message", updateMessage); o.addProperty("android_url", updateUrl); }
      return json(200, o);
    }
    if (call.equals("POST users.json")) return signUp(member(obj(body), "user"));
    if (call.equals("POST users/sign_in.json")) return signIn(member(obj(body), "user"));
    if (call.equals("DELETE users/sign_out.json")) { sessions.remove(token(ex)); return new Reply(204, null, null); }
    if (call.equals("GET games.json")) return json(200, gamesJson());
    if ((m = match("GET games/(\\w+)\\.png", call)) != null) return gameIcon(m.group(1));
    if ((m = match("GET media/(.+)", call)) != null) {
      Media md = media.get(m.group(1));
      return md == null ? err(404, "No such file.") : new Reply(200, md.type, md.data);
    }
    if ((m = match("GET entries/(\\w+)/(app|preview)\\.html", call)) != null) return page(m.group(1), m.group(2).equals("app"));

    User me = users.get(sessions.get(token(ex)));
    if (me == null) return err(401, "You need to sign in.");
    if (call.equals("GET users.json")) return json(200, userJson(me));
    if (call.equals("PUT users.json")) return updateUser(me, member(obj(body), "user"));
    if (call.equals("GET entries.json")) return listEntries(or(q.get("user_id"), me.id), q);
    if (call.equals("POST entries.json")) {
      Entry e = new Entry();
      e.id = newId();
      return saveEntry(e, member(obj(body), "entry"), me, 201);
    }
    if ((m = match("(GET|PUT|DELETE|POST) entries/(\\w+)(/app|/upload_image|/add_image_sources|/videos|/add_sources|/change_status/(\\d+))?\\.json", call)) != null) {
      Entry e = entries.get(m.group(2));
      if (e == null) return err(404, "Entry not found.");
      String what = m.group(1) + " " + (m.group(3) == null ? "" : m.group(3));
      if (what.equals("GET /app")) return json(200, entryJson(e));
      if (what.equals("PUT ")) return saveEntry(e, member(obj(body), "entry"), me, 200);
      if (what.equals("DELETE ")) { deleteEntry(e); return new Reply(204, null, null); }
      if (what.startsWith("POST /change_status/")) { e.status = Integer.parseInt(m.group(4)); e.updatedAt = now(); return json(200, entryJson(e)); }
      if (what.equals("POST /upload_image")) return uploadImage(e, obj(body));
      if (what.equals("POST /videos")) return uploadVideo(e, multipart(ex.getRequestHeaders().getFirst("Content-Type"), body));
      if (what.equals("POST /add_image_sources")) return addSources(e, obj(body), "image_file_name");
      if (what.equals("POST /add_sources")) return addSources(e, obj(body), "video_file_name");
    }
    if (call.equals("GET events.json")) {
      String uid = or(q.get("user_id"), me.id);
      String gameId = q.get("game_id");
      JsonArray a = new JsonArray();
      for (Event ev : events.values()) {
        if (uid.equals(ev.userId) && (gameId == null || gameId.equals(ev.gameId))) a.add(eventJson(ev));
      }
      return json(200, a);
    }
    if (call.equals("POST events/user_event_create.json")) {
      Event ev = new Event();
      ev.id = newId();
      events.put(ev.id, ev);
      return setEvent(ev, member(obj(body), "event"), me, 201);
    }
    if ((m = match("(PUT|DELETE) events/(\\w+)/user_event_(update|destroy)\\.json", call)) != null) {
      Event ev = events.get(m.group(2));
      if (ev == null) return err(404, "Event not found.");
      if (m.group(1).equals("PUT")) return setEvent(ev, member(obj(body), "event"), me, 200);
      events.remove(ev.id);
      return new Reply(204, null, null);
    }
    if (call.equals("GET questions.json")) {
      JsonArray a = new JsonArray();
      questions.values().stream().filter(x -> x.entryId.equals(q.get("entry_id")))
          .sorted(Comparator.comparing((Question x) -> x.updatedAt).reversed()).forEach(x -> a.add(questionJson(x)));
      return json(200, a);
    }
    if ((m = match("(GET|DELETE|POST) questions/(\\w+)(/report)?\\.json", call)) != null) {
      Question qu = questions.get(m.group(2));
      if (qu == null) return err(404, "Question not found.");
      if (m.group(3) != null) return report("question", qu.id);
      if (m.group(1).equals("GET")) return json(200, questionJson(qu));
      if (m.group(1).equals("DELETE")) { deleteQuestion(qu); return new Reply(204, null, null); }
    }
    if (call.equals("POST comments.json")) return addComment(member(obj(body), "comment"), me);
    if ((m = match("(PUT|DELETE|POST) comments/(\\w+)(/report)?\\.json", call)) != null) {
      Comment c = comments.get(m.group(2));
      if (c == null) return err(404, "Comment not found.");
      if (m.group(3) != null) return report("comment", c.id);
      if (m.group(1).equals("DELETE")) {
        comments.remove(c.id);
        questions.get(c.questionId).comments.remove(c);
        notes.removeIf(n -> c.id.equals(n.commentId));
        return new Reply(204, null, null);
      }
      if (m.group(1).equals("PUT")) {
        c.content = str(member(obj(body), "comment"), "content");
        c.updatedAt = now();
        return json(200, commentJson(c));
      }
    }
    if (call.equals("GET comment_notifications.json")) return notifications(or(q.get("user_id"), me.id));
    if (call.equals("POST comment_notifications/read.json")) {
      JsonObject b = obj(body);
      String uid = or(str(b, "user_id"), me.id);
      for (Note n : notes) {
        if (uid.equals(n.userId) && n.questionId.equals(str(b, "question_id"))) n.status = 1;
      }
      return json(200, new JsonObject());
    }
    if (call.equals("POST push_endpoints.json")) {
      JsonObject p = member(obj(body), "push_endpoint");
      pushEndpoints.put(or(str(p, "user_id"), me.id), str(p, "endpoint"));
      return json(201, new JsonObject());
    }
    return err(404, "No route for " + call);
  }

  // ---- users ----

  private User createUser(String nickname, String password) {
    User u = new User();
    u.id = newId(); u.nickname = nickname; u.password = password; u.account = "player" + u.id;
    for (int n = 1; userByLogin(u.account) != null; n++) u.account = "player" + u.id + "n" + n;
    users.put(u.id, u);
    return u;
  }

  private Reply signUp(JsonObject in) {
    String password = str(in, "password");
    String nickname = str(in, "nickname");
    if (nickname == null || nickname.trim().length() < 2) return err(422, "Nickname is too short (minimum is 2 characters).");
    if (password == null || password.isEmpty() || !password.equals(str(in, "password_confirmation"))) {
      return err(422, "Password and its confirmation do not match.");
    }
    return signedIn(createUser(str(in, "nickname"), password));
  }

  private Reply signIn(JsonObject in) {
    User u = userByLogin(str(in, "login"));
    if (u == null || !u.password.equals(str(in, "password"))) return err(401, "Invalid login or password.");
    return signedIn(u);
  }

  private Reply signedIn(User u) {
    String token = UUID.randomUUID().toString();
    sessions.put(token, u.id);
    JsonObject s = new JsonObject();
    s.addProperty("id", u.id);
    s.addProperty("login", u.account);
    s.addProperty("nickname", u.nickname);
    JsonObject o = new JsonObject();
    o.add("user", s);
    Reply r = json(201, o);
    r.cookie = COOKIE + "=" + token + "; Path=/; HttpOnly";
    return r;
  }

  private Reply updateUser(User me, JsonObject in) {
    if (in.has("icon") || in.has("icon_file_name")) {
      me.icon = storeDataUri(str(in, "icon"), str(in, "icon_file_name"));
      return json(200, userJson(me));
    }
    if (in.has("password") || in.has("current_password")) {
      String password = str(in, "password");
      if (!me.password.equals(str(in, "current_password"))) return err(422, "The current password is wrong.");
      if (password == null || password.isEmpty() || !password.equals(str(in, "password_confirmation"))) {
        return err(422, "Password and its confirmation do not match.");
      }
      me.password = password;
      return json(200, userJson(me));
    }
    String account = str(in, "account");
    String email = str(in, "email");
    if (account != null && (account.isEmpty() || userByLogin(account) != null && userByLogin(account) != me)) {
      return err(422, "This account can't be used.");
    }
    if (email != null && !email.isEmpty() && userByLogin(email) != null && userByLogin(email) != me) {
      return err(422, "This email address is already used.");
    }
    if (account != null) me.account = account;
    if (email != null) me.email = email.isEmpty() ? null : email;
    if (str(in, "nickname") != null) me.nickname = str(in, "nickname");
    for (String k : PROFILE) {
      if (str(in, k) != null) me.profile.put(k, str(in, k));
    }
    JsonObject o = new JsonObject();
    o.add("user", userJson(me));
    return json(200, o);
  }

  private User userByLogin(String login) {
    for (User u : users.values()) {
      if (login != null && (login.equals(u.account) || login.equals(u.email))) return u;
    }
    return null;
  }

  private JsonObject userJson(User u) {
    JsonObject o = new JsonObject();
    if (u == null) return o;
    o.addProperty("id", u.id);
    o.addProperty("nickname", u.nickname);
    o.addProperty("account", u.account);
    o.addProperty("email", u.email);
    o.addProperty("icon", u.icon);
    JsonObject p = new JsonObject();
    u.profile.forEach(p::addProperty);
    o.add("profile", p);
    return o;
  }

  // ---- games ----

  private JsonArray gamesJson() {
    JsonArray a = new JsonArray();
    for (JsonElement g : games) {
      JsonObject o = parser.parse(g.toString()).getAsJsonObject();
      String icon = str(o, "icon");
      if (icon != null && !icon.contains("://")) o.addProperty("icon", baseUrl + icon);
      a.add(o);
    }
    return a;
  }

  private JsonObject game(String id) {
    for (JsonElement g : gamesJson()) {
      if (g.getAsJsonObject().get("id").getAsString().equals(id)) return g.getAsJsonObject();
    }
    return null;
  }

  /** A plain square in a colour of the game's own, as its icon. */
  private Reply gameIcon(String id) {
    if (game(id) == null) return err(404, "Game not found.");
    BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
    int rgb = Color.HSBtoRGB((id.hashCode() % 12) / 12f, 0.6f, 0.85f);
    for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      ImageIO.write(img, "png", out);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return new Reply(200, "image/png", out.toByteArray());
  }

  // ---- entries ----

  private Reply listEntries(String userId, Map<String, String> q) {
    String gameId = q.get("game_id");
    String title = or(q.get("title"), "").trim();
    int page = Math.max(1, Integer.parseInt(or(q.get("page"), "1")));
    JsonArray a = new JsonArray();
    entries.values().stream()
        .filter(e -> userId.equals(e.userId) && (gameId == null || gameId.equals(e.gameId)) && title(e).contains(title))
        .sorted(Comparator.comparing((Entry e) -> e.updatedAt).reversed())
        .skip((long) (page - 1) * PER_PAGE).limit(PER_PAGE)
        .forEach(e -> a.add(entryJson(e)));
    return json(200, a);
  }

  private Reply saveEntry(Entry e, JsonObject in, User me, int code) {
    String gameId = or(str(in, "game_id"), e.gameId);
    if (game(gameId) == null) return err(422, "Game not found.");
    JsonArray items = in.has("content") ? parser.parse(str(in, "content")).getAsJsonArray() : e.items;
    if (e.userId == null) e.userId = or(str(in, "user_id"), me.id);
    e.gameId = gameId;
    e.items = items;
    if (in.has("status")) e.status = in.get("status").getAsInt();
    if (in.has("comments_flag")) e.commentsFlag = in.get("comments_flag").getAsInt();
    if (in.has("players")) e.players = in.get("players").getAsInt();
    if (in.has("event_id")) e.eventId = str(in, "event_id");
    e.updatedAt = now();
    if (e.createdAt == null) e.createdAt = e.updatedAt;
    entries.put(e.id, e);
    return json(code, entryJson(e));
  }

  private void deleteEntry(Entry e) {
    entries.remove(e.id);
    for (Question qu : new ArrayList<>(questions.values())) {
      if (qu.entryId.equals(e.id)) deleteQuestion(qu);
    }
  }

  private static String title(Entry e) {
    for (JsonElement el : e.items) {
      if ("title".equals(str(el.getAsJsonObject(), "type"))) return or(str(el.getAsJsonObject(), "content"), "");
    }
    return "";
  }

  private static String text(Entry e) {
    List<String> lines = new ArrayList<>();
    for (JsonElement el : e.items) {
      JsonObject item = el.getAsJsonObject();
      if (!"text".equals(str(item, "type")) || !item.has("contents")) continue;
      StringBuilder sb = new StringBuilder();
      for (JsonElement s : item.getAsJsonArray("contents")) sb.append(or(str(s.getAsJsonObject(), "content"), ""));
      lines.add(sb.toString());
    }
    return String.join("\n", lines);
  }

  private static String cut(String s, int n) { return s.length() > n ? s.substring(0, n) + "…" : s; }

  private JsonObject entryJson(Entry e) {
    String title = title(e);
    String webUrl = baseUrl + "entries/" + e.id + "/app.html";
    JsonObject o = new JsonObject();
    o.addProperty("id", e.id);
    o.addProperty("title", title);
    o.addProperty("short_title", cut(title, 20));
    o.addProperty("content", e.items.toString());
    o.addProperty("short_content", cut(text(e), 100));
    o.addProperty("status", e.status);
    o.addProperty("players", e.players);
    o.addProperty("comments_flag", e.commentsFlag);
    o.addProperty("page_view", e.pageView);
    o.addProperty("like_nums", 0);
    o.addProperty("i_can_nums", 0);
    o.addProperty("question_nums", questions.values().stream().filter(x -> x.entryId.equals(e.id)).count());
    o.addProperty("web_url", webUrl);
    o.addProperty("twitter_share_content", title + " " + webUrl);
    o.addProperty("line_share_content", title + "\n" + webUrl);
    o.addProperty("created_at", e.createdAt);
    o.addProperty("updated_at", e.updatedAt);
    o.add("user", userJson(users.get(e.userId)));
    o.add("game", game(e.gameId));
    o.add("event", e.eventId != null && events.containsKey(e.eventId) ? eventJson(events.get(e.eventId)) : new JsonObject());
    return o;
  }

  // ---- media ----

  private Reply uploadImage(Entry e, JsonObject in) {
    String name = str(in, "image_file_name");
    JsonObject item = mediaItem(e, "image", "local", str(in, "old_path"), "image_file_name", name);
    if (item == null) return err(422, "No image in the entry has this old_path.");
    item.addProperty("src", storeDataUri(str(in, "image"), name));
    e.uploaded.add(name);
    e.updatedAt = now();
    return json(201, entryJson(e));
  }

  private Reply uploadVideo(Entry e, Map<String, Part> parts) {
    Part video = parts.get("video");
    if (video == null || !parts.containsKey("video_capture")) return err(422, "The video or its thumbnail is missing.");
    String name = parts.containsKey("video_file_name") ? parts.get("video_file_name").text() : video.filename;
    String oldPath = parts.containsKey("old_path") ? parts.get("old_path").text() : null;
    JsonObject item = mediaItem(e, "video", "local", oldPath, "video_file_name", name);
    if (item == null && parts.containsKey("old_video_path")) {
      item = mediaItem(e, "video", "video_local", parts.get("old_video_path").text(), "video_file_name", name);
    }
    if (item == null) return err(422, "No video in the entry has this old_path.");
    String captureName = parts.containsKey("video_capture_file_name") ? parts.get("video_capture_file_name").text() : null;
    item.addProperty("src", storeDataUri(parts.get("video_capture").text(), captureName));
    item.addProperty("video_src", putMedia(video.data, or(video.type, "video/mp4"), name));
    e.uploaded.add(name);
    e.updatedAt = now();
    return json(201, entryJson(e));
  }

  /** The item of this type whose localKey equals local, or else whose nameKey equals name. */
  private static JsonObject mediaItem(Entry e, String type, String localKey, String local, String nameKey, String name) {
    JsonObject byName = null;
    for (JsonElement el : e.items) {
      JsonObject item = el.getAsJsonObject();
      if (!type.equals(str(item, "type"))) continue;
      if (local != null && local.equals(str(item, localKey))) return item;
      if (byName == null && name != null && name.equals(str(item, nameKey))) byName = item;
    }
    return byName;
  }

  private Reply addSources(Entry e, JsonObject in, String key) {
    for (JsonElement el : parser.parse(or(str(in, "sources"), "[]")).getAsJsonArray()) {
      String name = str(el.getAsJsonObject(), key);
      if (!e.uploaded.contains(name)) return err(422, name + " has not been uploaded.");
    }
    return json(200, entryJson(e));
  }

  private String storeDataUri(String uri, String name) {
    int comma = uri.indexOf(',');
    if (!uri.startsWith("data:") || comma < 0 || !uri.substring(0, comma).endsWith(";base64")) {
      throw new IllegalArgumentException("not a base64 data URI");
    }
    return putMedia(Base64.getMimeDecoder().decode(uri.substring(comma + 1)), uri.substring(5, uri.indexOf(';')), name);
  }

  private String putMedia(byte[] data, String type, String name) {
    String key = newId() + "/" + (name == null || name.isEmpty() ? "file" : name);
    media.put(key, new Media(type, data));
    return baseUrl + "media/" + key;
  }

  private static Map<String, Part> multipart(String contentType, byte[] body) {
    Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(or(contentType, ""));
    if (!bm.find()) throw new IllegalArgumentException("not multipart");
    String delim = "--" + bm.group(1);
    String all = new String(body, StandardCharsets.ISO_8859_1);
    Map<String, Part> parts = new HashMap<>();
    int pos = all.indexOf(delim);
    while (pos >= 0 && !all.startsWith("--", pos + delim.length())) {
      int head = pos + delim.length() + 2;
      int data = all.indexOf("\r\n\r\n", head);
      int next = all.indexOf("\r\n" + delim, data);
      Part p = new Part();
      for (String h : all.substring(head, data).split("\r\n")) {
        String lower = h.toLowerCase(Locale.ROOT);
        if (lower.startsWith("content-disposition:")) { p.name = attr(h, "name"); p.filename = attr(h, "filename"); }
        if (lower.startsWith("content-type:")) p.type = h.substring(13).trim();
      }
      p.data = all.substring(data + 4, next).getBytes(StandardCharsets.ISO_8859_1);
      parts.put(p.name, p);
      pos = next + 2;
    }
    return parts;
  }

  private static String attr(String header, String key) {
    Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(header);
    return m.find() ? m.group(1) : null;
  }

  private Reply page(String id, boolean counted) {
    Entry e = entries.get(id);
    if (e == null) return new Reply(404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
    if (counted) e.pageView++;
    StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
        + "<meta name=\"viewport\" content=\"width=device-width\"><title>").append(esc(title(e)))
        .append("</title></head><body><h1>").append(esc(title(e))).append("</h1>\n");
    for (JsonElement el : e.items) {
      JsonObject item = el.getAsJsonObject();
      String type = or(str(item, "type"), "");
      if (type.equals("headline") || type.equals("subhead")) {
        String tag = type.equals("headline") ? "h2" : "h3";
        h.append('<').append(tag).append('>').append(esc(or(str(item, "content"), ""))).append("</").append(tag).append(">\n");
      } else if (type.equals("text") && item.has("contents")) {
        h.append("<p>");
        for (JsonElement s : item.getAsJsonArray("contents")) {
          JsonObject sentence = s.getAsJsonObject();
          String t = esc(or(str(sentence, "content"), "")).replace("\n", "<br>");
          if ("url".equals(str(sentence, "type"))) h.append("<a href=\"").append(esc(or(str(sentence, "src"), ""))).append("\">").append(t).append("</a>");
          else h.append(t);
        }
        h.append("</p>\n");
      } else if (type.equals("image")) {
        h.append("<p><img style=\"max-width:100%\" src=\"").append(esc(or(str(item, "src"), or(str(item, "local"), "")))).append("\"></p>\n");
      } else if (type.equals("video")) {
        h.append("<p><video controls style=\"max-width:100%\" poster=\"").append(esc(or(str(item, "src"), or(str(item, "local"), ""))))
            .append("\" src=\"").append(esc(or(str(item, "video_src"), or(str(item, "video_local"), "")))).append("\"></video></p>\n");
      }
    }
    return new Reply(200, "text/html; charset=utf-8", h.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
  }

  private static String esc(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  // ---- events ----

  private Reply setEvent(Event ev, JsonObject in, User me, int code) {
    ev.userId = or(str(in, "user_id"), or(ev.userId, me.id));
    ev.gameId = or(str(in, "game_id"), ev.gameId);
    ev.name = or(str(in, "name"), ev.name);
    ev.tag = or(str(in, "tag"), ev.tag);
    return json(code, eventJson(ev));
  }

  private static JsonObject eventJson(Event ev) {
    JsonObject o = new JsonObject();
    o.addProperty("id", ev.id);
    o.addProperty("name", ev.name);
    o.addProperty("tag", ev.tag);
    o.addProperty("user_id", ev.userId);
    o.addProperty("game_id", ev.gameId);
    return o;
  }

  // ---- questions, comments, notifications ----

  private void deleteQuestion(Question qu) {
    questions.remove(qu.id);
    for (Comment c : qu.comments) comments.remove(c.id);
    notes.removeIf(n -> qu.id.equals(n.questionId));
  }

  private Reply addComment(JsonObject in, User me) {
    Question qu = questions.get(str(in, "question_id"));
    if (qu == null) return err(404, "Question not found.");
    Comment c = new Comment();
    c.id = newId(); c.questionId = qu.id; c.userId = or(str(in, "user_id"), me.id); c.content = str(in, "content");
    c.updatedAt = now();
    comments.put(c.id, c);
    qu.comments.add(c);
    Set<String> notified = new LinkedHashSet<>();
    notified.add(entries.get(qu.entryId).userId);
    if (qu.userId != null) notified.add(qu.userId);
    notified.remove(c.userId);
    User writer = users.get(c.userId);
    for (String uid : notified) {
      Note n = new Note();
      n.userId = uid; n.questionId = qu.id; n.commentId = c.id;
      n.information = (writer == null ? "" : writer.nickname) + "さんが「" + qu.title + "」にコメントしました";
      notes.add(n);
    }
    return json(201, commentJson(c));
  }

  private Reply report(String kind, String id) {
    reports.merge(kind + ":" + id, 1, Integer::sum);
    return json(201, new JsonObject());
  }

  private JsonObject questionJson(Question qu) {
    User u = qu.userId == null ? null : users.get(qu.userId);
    JsonObject o = new JsonObject();
    o.addProperty("id", qu.id);
    o.addProperty("entry_id", qu.entryId);
    o.addProperty("user_id", qu.userId);
    o.addProperty("title", qu.title);
    o.addProperty("display_title", qu.title);
    o.addProperty("content", qu.content);
    o.addProperty("short_content", cut(or(qu.content, ""), 50));
    o.addProperty("nickname", u == null ? qu.nickname : u.nickname);
    o.addProperty("updated_at", qu.updatedAt);
    if (u != null) o.add("user", userJson(u));
    JsonArray a = new JsonArray();
    for (Comment c : qu.comments) a.add(commentJson(c));
    o.add("comments", a);
    return o;
  }

  private JsonObject commentJson(Comment c) {
    Question qu = questions.get(c.questionId);
    User u = users.get(c.userId);
    JsonObject o = new JsonObject();
    o.addProperty("id", c.id);
    o.addProperty("question_id", c.questionId);
    o.addProperty("entry_id", qu.entryId);
    o.addProperty("user_id", c.userId);
    o.addProperty("nickname", u == null ? null : u.nickname);
    o.addProperty("content", c.content);
    o.addProperty("display_title", qu.title);
    o.addProperty("updated_at", c.updatedAt);
    if (u != null) o.add("user", userJson(u));
    return o;
  }

  private Reply notifications(String userId) {
    JsonArray a = new JsonArray();
    boolean unread = false;
    for (int i = notes.size() - 1; i >= 0; i--) {
      Note n = notes.get(i);
      if (!userId.equals(n.userId)) continue;
      unread |= n.status != 1;
      JsonObject o = new JsonObject();
      o.addProperty("question_id", n.questionId);
      o.addProperty("status", n.status);
      o.addProperty("information", n.information);
      o.add("comment", commentJson(comments.get(n.commentId)));
      a.add(o);
    }
    JsonObject o = new JsonObject();
    o.addProperty("unread_flag", unread);
    o.add("notifications", a);
    return json(200, o);
  }

  // ---- helpers ----

  private String newId() { return String.valueOf(++lastId); }

  /** Now, strictly later than the previous stamp, so updated_at orders every write. */
  private String now() {
    lastMillis = Math.max(System.currentTimeMillis(), lastMillis + 1);
    return TIME.format(Instant.ofEpochMilli(lastMillis).atOffset(ZoneOffset.ofHours(9)));
  }

  private Reply json(int code, JsonElement body) {
    return new Reply(code, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
  }

  private Reply err(int code, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("error", message);
    return json(code, o);
  }

  private JsonObject obj(byte[] body) {
    String s = new String(body, StandardCharsets.UTF_8).trim();
    return s.isEmpty() ? new JsonObject() : parser.parse(s).getAsJsonObject();
  }

  private static JsonObject member(JsonObject o, String key) {
    return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
  }

  private static String str(JsonObject o, String key) {
    JsonElement e = o.get(key);
    return e == null || e.isJsonNull() ? null : e.getAsString();
  }

  private static String or(String s, String fallback) { return s == null ? fallback : s; }

  private static Matcher match(String regex, String call) {
    Matcher m = Pattern.compile(regex).matcher(call);
    return m.matches() ? m : null;
  }

  private static String token(HttpExchange ex) {
    for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
      for (String c : header.split(";")) {
        String[] kv = c.trim().split("=", 2);
        if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1];
      }
    }
    return null;
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> q = new HashMap<>();
    if (raw == null) return q;
    for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      try {
        q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return q;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[65536];
    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    return out.toByteArray();
  }
}
