// Stand-in backend for the app's tests and tries: the in-memory state, the seed it starts from,
// and the JSON shapes the app's beans read (field names follow their @SerializedName).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;

class Store {

    static class User {
        long id;
        String login, password, nickname, avatarUrl, mobile, birthday, industry, job, education, inviteCode;
        Boolean gender;
        Integer workExperience;
        int balance;
        boolean teacher;
        String usedInvite;                                   // the invitation code this user entered
        final List<String[]> oauth = new ArrayList<>();     // {provider, uid, unionid}
        final Set<Long> courses = new LinkedHashSet<>();     // owned, in order of purchase
        final Set<String> done = new HashSet<>();            // "courseware:<id>" / "homework:<id>"
        final Map<Long, String[]> answers = new HashMap<>(); // homework id -> {content, attachment_url}
        final Set<Long> goals = new LinkedHashSet<>();
        Long goal;
    }

    static class Code {
        final String code;
        final long sentAt;

        Code(String code, long sentAt) {
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    static class Order {
        int id;
        long userId;
        int amount;
        String type, summary, state, tradeNo;
        Long completedAt;
    }

    static class Post {
        long id, authorId, createdAt, updatedAt;
        int boardId;
        Long courseId, lastCommentAt;
        String title, body;
        List<String> images;
        final Set<Long> favours = new HashSet<>(), favorites = new HashSet<>();
    }

    static class Comment {
        long id, postId, authorId, createdAt;
        Long replyToUserId;
        String body;
        List<String> images;
        final Set<Long> favours = new HashSet<>();
    }

    /** A feedback conversation (umeng feedback stand-in): the user info last sent and its messages {content, created_at}. */
    static class Conversation {
        String contact, gender;
        final List<String[]> messages = new ArrayList<>();
    }

    final String base;
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();           // mobile + "/" + type
    final Map<String, Long> verifiedMobiles = new HashMap<>(); // userId + "/" + mobile -> valid until
    final List<Message> outbox = new ArrayList<>();
    final Map<Long, JsonObject> courses = new LinkedHashMap<>(), topics = new LinkedHashMap<>(), goals = new LinkedHashMap<>();
    final Map<Long, JsonObject> boards = new LinkedHashMap<>();
    final Map<Long, List<String>> courseItems = new HashMap<>(); // course id -> its "courseware:<id>"/"homework:<id>"
    final Map<String, Long> itemCourse = new HashMap<>();        // "courseware:<id>"/"homework:<id>" -> course id
    final Map<Long, Long> promoUntil = new HashMap<>();
    final JsonArray tags, home, industries;
    final List<Order> orders = new ArrayList<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<String, Conversation> feedback = new HashMap<>(); // by conversation id
    final JsonObject appVersion;                              // the newest app version, as GET app/version answers
    long lastUserId, lastPostId, lastCommentId;
    int lastOrderId;

    Store(String base, Path dataDir) {
        this.base = base;
        Path file = dataDir.resolve("seed.json");
        JsonObject seed;
        try {
            seed = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8).replace("{server}", base)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read the seed " + file.toAbsolutePath(), e);
        }
        tags = seed.getAsJsonArray("tags");
        home = seed.getAsJsonArray("home");
        industries = seed.getAsJsonArray("industries");
        appVersion = seed.getAsJsonObject("app_version");
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.login = u.mobile = str(o, "login");
            u.password = str(o, "password");
            u.nickname = str(o, "nickname");
            u.avatarUrl = str(o, "avatar_url");
            u.gender = o.has("gender") ? o.get("gender").getAsBoolean() : null;
            u.teacher = o.get("is_teacher").getAsBoolean();
            u.inviteCode = str(o, "invite_code");
            users.put(u.id, u);
            lastUserId = Math.max(lastUserId, u.id);
        }
        for (JsonElement e : seed.getAsJsonArray("courses")) {
            JsonObject c = e.getAsJsonObject();
            long id = c.get("id").getAsLong();
            if (c.has("promo_days")) {
                long until = System.currentTimeMillis() + c.remove("promo_days").getAsLong() * 24 * 3600 * 1000;
                promoUntil.put(id, until);
                c.addProperty("promo_expired_at", date(until));
            }
            List<String> items = new ArrayList<>();
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("sections")) {
                    for (JsonElement cw : s.getAsJsonObject().getAsJsonArray("coursewares")) {
                        items.add("courseware:" + cw.getAsJsonObject().get("id").getAsLong());
                    }
                    addHomework(s.getAsJsonObject(), items);
                }
                addHomework(ch.getAsJsonObject(), items);
            }
            for (String item : items) {
                itemCourse.put(item, id);
            }
            courseItems.put(id, items);
            courses.put(id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            topics.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("goals")) {
            goals.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("boards")) {
            boards.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject o = e.getAsJsonObject();
            Post p = new Post();
            p.id = o.get("id").getAsLong();
            p.boardId = o.get("board_id").getAsInt();
            p.courseId = o.has("course_id") ? o.get("course_id").getAsLong() : null;
            p.authorId = o.get("author_id").getAsLong();
            p.title = str(o, "title");
            p.body = str(o, "body");
            p.images = new ArrayList<>();
            p.createdAt = p.updatedAt = now - 3600_000 * (10 - p.id);
            posts.put(p.id, p);
            lastPostId = Math.max(lastPostId, p.id);
            for (JsonElement ce : o.getAsJsonArray("comments")) {
                Comment c = new Comment();
                c.id = ++lastCommentId;
                c.postId = p.id;
                c.authorId = ce.getAsJsonObject().get("author_id").getAsLong();
                c.body = str(ce.getAsJsonObject(), "body");
                c.images = new ArrayList<>();
                c.createdAt = p.createdAt + 600_000 * c.id;
                p.updatedAt = c.createdAt;
                p.lastCommentAt = c.createdAt;
                comments.put(c.id, c);
            }
        }
    }

    private static void addHomework(JsonObject holder, List<String> items) {
        if (holder.has("homework") && holder.get("homework").isJsonObject()) {
            items.add("homework:" + holder.getAsJsonObject("homework").get("id").getAsLong());
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(millis));
    }

    static String random(String alphabet, int length) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < length; i++) {
            b.append(alphabet.charAt(ThreadLocalRandom.current().nextInt(alphabet.length())));
        }
        return b.toString();
    }

    User userByLogin(String login) {
        for (User u : users.values()) {
            if (login != null && (login.equals(u.login) || login.equals(u.mobile))) {
                return u;
            }
        }
        return null;
    }

    User newUser(String nickname) {
        User u = new User();
        u.id = ++lastUserId;
        u.nickname = nickname;
        do {
            u.inviteCode = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (userByInvite(u.inviteCode) != null);
        users.put(u.id, u);
        return u;
    }

    User userByInvite(String code) {
        for (User u : users.values()) {
            if (code.equalsIgnoreCase(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    String issueToken(User u) {
        String token = random("0123456789abcdef", 32);
        tokens.put(token, u.id);
        return token;
    }

    /** The price charged now: the promo price while the promo runs, else the price. */
    int price(JsonObject course) {
        Long until = promoUntil.get(course.get("id").getAsLong());
        boolean promo = until != null && until > System.currentTimeMillis() && course.has("promo_price") && !course.get("promo_price").isJsonNull();
        return promo ? course.get("promo_price").getAsInt() : course.get("price").getAsInt();
    }

    int[] progress(long courseId, User u) {
        int done = 0;
        List<String> items = courseItems.get(courseId);
        for (String item : items) {
            if (u != null && u.done.contains(item)) {
                done++;
            }
        }
        return new int[]{done, items.size()};
    }

    boolean completed(long courseId, User u) {
        int[] p = progress(courseId, u);
        return u != null && p[0] == p[1];
    }

    // ---- JSON shapes ----

    JsonObject publicUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar_url", u.avatarUrl);
        o.addProperty("is_teacher", u.teacher);
        return o;
    }

    /** The signed-in user, as User (support/bean/User) reads it; it always carries the token in use. */
    JsonObject self(User u, String token) {
        JsonObject o = publicUser(u);
        o.addProperty("login", u.login);
        o.addProperty("accesstoken", token);
        o.addProperty("gender", u.gender);
        o.addProperty("mobile", u.mobile);
        o.addProperty("coin_ratio", 1);
        o.addProperty("balance", u.balance);
        o.addProperty("birthday", u.birthday);
        o.addProperty("industry", u.industry);
        o.addProperty("job", u.job);
        o.addProperty("work_experience", u.workExperience);
        o.addProperty("education", u.education);
        JsonArray bound = new JsonArray();
        for (String[] id : u.oauth) {
            bound.add(id[0]);
        }
        o.add("bound_oauth", bound);
        o.add("goal", u.goal == null ? JsonNull.INSTANCE : goal(goals.get(u.goal), u));
        return o;
    }

    /** A course with everything the screens walk (chapters, sections, coursewares are never null) and the user's own flags. */
    JsonObject course(JsonObject seed, User u) {
        JsonObject c = seed.deepCopy();
        long id = c.get("id").getAsLong();
        JsonObject teacher = c.getAsJsonObject("teacher");
        teacher.add("user", publicUser(users.get(teacher.remove("user_id").getAsLong())));
        c.addProperty("purchased", u != null && u.courses.contains(id));
        for (JsonElement ch : c.getAsJsonArray("chapters")) {
            for (JsonElement s : ch.getAsJsonObject().getAsJsonArray("sections")) {
                for (JsonElement cw : s.getAsJsonObject().getAsJsonArray("coursewares")) {
                    JsonObject o = cw.getAsJsonObject();
                    o.addProperty("completed", u != null && u.done.contains("courseware:" + o.get("id").getAsLong()));
                }
                markHomework(s.getAsJsonObject(), u);
            }
            markHomework(ch.getAsJsonObject(), u);
        }
        int[] p = progress(id, u);
        JsonObject progress = new JsonObject();
        progress.addProperty("completed", p[0]);
        progress.addProperty("levels_count", p[1]);
        c.add("progress", progress);
        return c;
    }

    private void markHomework(JsonObject holder, User u) {
        if (holder.has("homework") && holder.get("homework").isJsonObject()) {
            JsonObject h = holder.getAsJsonObject("homework");
            long id = h.get("id").getAsLong();
            h.addProperty("completed", u != null && u.done.contains("homework:" + id));
            String[] answer = u == null ? null : u.answers.get(id);
            h.add("my_answer", answer == null ? JsonNull.INSTANCE : answer(answer));
        }
    }

    static JsonObject answer(String[] answer) {
        JsonObject o = new JsonObject();
        o.addProperty("content", answer[0]);
        o.addProperty("attachment_url", answer[1]);
        return o;
    }

    JsonArray courses(Iterable<Long> ids, User u) {
        JsonArray a = new JsonArray();
        for (Long id : ids) {
            a.add(course(courses.get(id), u));
        }
        return a;
    }

    static List<Long> ids(JsonObject o, String key) {
        List<Long> ids = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) {
            ids.add(e.getAsLong());
        }
        return ids;
    }

    JsonObject topic(JsonObject seed, User u) {
        JsonObject t = seed.deepCopy();
        t.add("courses", courses(ids(t, "course_ids"), u));
        t.remove("course_ids");
        return t;
    }

    /** A goal as DestJobData reads it, with the user's completed/current/added flags. */
    JsonObject goal(JsonObject seed, User u) {
        JsonObject g = seed.deepCopy();
        long id = g.get("id").getAsLong();
        boolean completed = u != null;
        for (JsonElement skill : g.remove("skills").getAsJsonArray()) {
            for (Long courseId : ids(skill.getAsJsonObject(), "course_ids")) {
                completed &= completed(courseId, u);
            }
        }
        g.addProperty("completed", completed);
        g.addProperty("current", u != null && Long.valueOf(id).equals(u.goal));
        g.addProperty("added", u != null && u.goals.contains(id));
        return g;
    }

    JsonObject board(long id) {
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("title", boards.get(id).get("title").getAsString());
        return b;
    }

    JsonObject post(Post p, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("title", p.title);
        o.addProperty("body", p.body);
        o.add("author", publicUser(users.get(p.authorId)));
        o.add("images", strings(p.images));
        o.add("forum_board", board(p.boardId));
        o.addProperty("course_id", p.courseId);
        o.addProperty("comments_count", commentsOf(p.id).size());
        o.addProperty("favorites_count", p.favorites.size());
        o.addProperty("favours_count", p.favours.size());
        o.addProperty("is_favorite", u != null && p.favorites.contains(u.id));
        o.addProperty("is_favour", u != null && p.favours.contains(u.id));
        o.addProperty("created_at", date(p.createdAt));
        o.addProperty("updated_at", date(p.updatedAt));
        o.addProperty("last_comment_at", p.lastCommentAt == null ? null : date(p.lastCommentAt));
        return o;
    }

    List<Comment> commentsOf(long postId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments.values()) {
            if (c.postId == postId) {
                list.add(c);
            }
        }
        return list;
    }

    JsonObject comment(Comment c, User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("created_at", date(c.createdAt));
        o.add("author", publicUser(users.get(c.authorId)));
        o.addProperty("body", c.body);
        o.addProperty("is_favour", u != null && c.favours.contains(u.id));
        o.addProperty("favours_count", c.favours.size());
        o.add("images", strings(c.images));
        o.add("reply_to", c.replyToUserId == null ? JsonNull.INSTANCE : publicUser(users.get(c.replyToUserId)));
        return o;
    }

    static JsonObject order(Order order) {
        JsonObject o = new JsonObject();
        o.addProperty("id", order.id);
        o.addProperty("amount", order.amount);
        o.addProperty("type", order.type);
        o.addProperty("summary", order.summary);
        o.addProperty("state", order.state);
        o.addProperty("completed_at", order.completedAt == null ? null : date(order.completedAt));
        o.addProperty("trade_no", order.tradeNo);
        return o;
    }

    static JsonArray strings(List<String> list) {
        JsonArray a = new JsonArray();
        for (String s : list) {
            a.add(s);
        }
        return a;
    }
}
