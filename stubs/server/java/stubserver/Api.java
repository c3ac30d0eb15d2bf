// Stand-in backend for the app's tests and tries: the /api/ routes the app's retrofit interfaces call
// (support/network/module/*Action), with their rules. Parameters come from the query string only.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class Api {
    private static final Set<String> CODE_TYPES = Set.of("register", "forget_password", "binding_mobile");
    private static final Set<String> PROVIDERS = Set.of("weixin", "qq_connect", "weibo");
    private static final Set<String> EDUCATIONS = Set.of("below_high", "college", "university", "master", "above_doctor");
    private static final long MINUTE = 60_000;

    /** One request: method, the path below /api/, the decoded query and the ACCESSTOKEN header. */
    static class Req {
        final String method;
        final String[] path;
        final Map<String, List<String>> query = new HashMap<>();
        final String token;
        final List<String> args = new ArrayList<>();

        Req(String method, String path, String rawQuery, String token) {
            this.method = method;
            this.path = path.split("/");
            this.token = token == null || token.isEmpty() ? null : token;
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    query.computeIfAbsent(key, k -> new ArrayList<>()).add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }

        private static String decode(String s) {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        }

        /** Matches the method and a path pattern in which a "*" segment matches any one segment (kept in args). */
        boolean is(String method, String pattern) {
            String[] parts = pattern.split("/");
            if (!this.method.equals(method) || parts.length != path.length) {
                return false;
            }
            args.clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) {
                    args.add(path[i]);
                } else if (!parts[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        String q(String key) {
            List<String> values = query.get(key);
            return values == null ? null : values.get(0);
        }

        List<String> all(String key) {
            return query.getOrDefault(key, List.of());
        }

        long arg(int i) {
            try {
                return Long.parseLong(args.get(i));
            } catch (NumberFormatException e) {
                throw new Fail(404, 404001, "没有找到");
            }
        }
    }

    /** A refused request: its status and the {"errid","errmsg"} body the app parses as ErrorResponse. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status, errid;

        Fail(int status, int errid, String message) {
            super(message);
            this.status = status;
            this.errid = errid;
        }

        JsonObject body() {
            JsonObject o = new JsonObject();
            o.addProperty("errid", errid);
            o.addProperty("errmsg", getMessage());
            return o;
        }
    }

    private static Fail refuse(String message) {
        return new Fail(422, 422001, message);
    }

    private static Fail notFound(String message) {
        return new Fail(404, 404001, message);
    }

    final Store s;

    Api(Store store) {
        this.s = store;
    }

    JsonElement handle(Req r) {
        // users (UserAction)
        if (r.is("POST", "auth")) return login(r);
        if (r.is("POST", "auth/*")) return oauthLogin(r);
        if (r.is("POST", "captcha")) return captcha(r);
        if (r.is("POST", "verify_captcha")) return verifyCaptcha(r);
        if (r.is("POST", "users")) return register(r);
        if (r.is("POST", "forget_password")) return resetPassword(r);
        if (r.is("POST", "binding_mobile")) return bindMobile(r);
        if (r.is("PATCH", "change_password")) return changePassword(r);
        if (r.is("PATCH", "binding_account")) return bindOauth(r);
        if (r.is("GET", "me")) return s.self(me(r), r.token);
        if (r.is("PATCH", "me")) return updateMe(r);
        if (r.is("GET", "industries")) return s.industries;
        if (r.is("PATCH", "promo_code")) return promoCode(r);
        if (r.is("GET", "activities/invitation")) return invitation(r);
        // courses and goals (CourseAction)
        if (r.is("GET", "courses")) return searchCourses(r);
        if (r.is("GET", "courses/filter")) return filter();
        if (r.is("GET", "courses/mine")) return myCourses(r);
        if (r.is("GET", "courses/home")) return home(r);
        if (r.is("GET", "courses/*")) return s.course(course(r.arg(0)), who(r));
        if (r.is("POST", "courses/*/progress")) return progress(r);
        if (r.is("POST", "courses/*/purchase")) return purchase(r);
        if (r.is("GET", "courses/*/posts")) return coursePosts(r);
        if (r.is("GET", "course_topics/*")) return topic(r);
        if (r.is("POST", "homeworks/*/answer")) return answerHomework(r);
        if (r.is("GET", "goals")) return goals(r);
        if (r.is("GET", "goals/courses")) return goalCourses(r);
        if (r.is("POST", "goals/*/apply")) return applyGoal(r);
        // wallet (OrderAction) and the payment provider's notification
        if (r.is("POST", "orders/recharge")) return recharge(r);
        if (r.is("GET", "orders/deals")) return deals(r);
        if (r.is("POST", "_pay/notify")) return payNotify(r);
        // forum (DiscussAction)
        if (r.is("GET", "forum_boards")) return boards(false, null);
        if (r.is("GET", "forum_boards/for_create")) return boards(true, who(r));
        if (r.is("GET", "forum_boards/*/posts")) return boardPosts(r);
        if (r.is("POST", "posts")) return createPost(r);
        if (r.is("GET", "posts/*")) return s.post(post(r.arg(0)), who(r));
        if (r.is("GET", "posts/*/comments")) return comments(r);
        if (r.is("POST", "posts/*/comments")) return addComment(r);
        if (r.is("POST", "posts/*/favour") || r.is("DELETE", "posts/*/favour")) return flag(r, post(r.arg(0)).favours, "favour");
        if (r.is("POST", "posts/*/favorite") || r.is("DELETE", "posts/*/favorite")) return flag(r, post(r.arg(0)).favorites, "favorite");
        if (r.is("POST", "comments/*/favour") || r.is("DELETE", "comments/*/favour")) return flag(r, comment(r.arg(0)).favours, "favour");
        // the umeng update and umeng feedback stand-ins
        if (r.is("GET", "app/version")) return s.appVersion;
        if (r.is("POST", "feedback/*/user_info")) return feedbackUser(r);
        if (r.is("POST", "feedback/*/messages")) return feedbackSend(r);
        if (r.is("GET", "feedback/*/messages")) return feedbackMessages(r);
        // for tests run against a separate server process
        if (r.is("GET", "_test/outbox")) return outbox(r);
        throw notFound("没有这个接口: " + r.method + " /api/" + String.join("/", r.path));
    }

    // ---- helpers ----

    private Store.User who(Req r) {
        Long id = r.token == null ? null : s.tokens.get(r.token);
        return id == null ? null : s.users.get(id);
    }

    private Store.User me(Req r) {
        Store.User u = who(r);
        if (u == null) {
            throw new Fail(401, 401002, "请重新登录");
        }
        return u;
    }

    private JsonObject course(long id) {
        JsonObject c = s.courses.get(id);
        if (c == null) {
            throw notFound("课程不存在");
        }
        return c;
    }

    private Store.Post post(long id) {
        Store.Post p = s.posts.get(id);
        if (p == null) {
            throw notFound("帖子不存在");
        }
        return p;
    }

    private Store.Comment comment(long id) {
        Store.Comment c = s.comments.get(id);
        if (c == null) {
            throw notFound("回复不存在");
        }
        return c;
    }

    private static String required(Req r, String key, String message) {
        String v = r.q(key);
        if (v == null || v.trim().isEmpty()) {
            throw refuse(message);
        }
        return v.trim();
    }

    private static int number(Req r, String key, int fallback) {
        String v = r.q(key);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw refuse("参数 " + key + " 不是数字");
        }
    }

    private static void checkPassword(String password) {
        if (password == null || password.length() < 6) {
            throw refuse("密码至少6位");
        }
    }

    /** 1-based page of page_size items (default 20); past the end it is empty. */
    private static JsonArray page(Req r, List<JsonElement> items) {
        int page = Math.max(1, number(r, "page", 1));
        int size = number(r, "page_size", 20);
        size = size < 1 ? 20 : Math.min(size, 100);
        JsonArray a = new JsonArray();
        for (long i = (long) (page - 1) * size; i < Math.min(items.size(), (long) page * size); i++) {
            a.add(items.get((int) i));
        }
        return a;
    }

    private static JsonObject result(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof Number n) {
            o.addProperty(key, n);
        } else if (value instanceof Boolean b) {
            o.addProperty(key, b);
        } else {
            o.addProperty(key, value == null ? null : value.toString());
        }
        return o;
    }

    // ---- users ----

    private JsonElement login(Req r) {
        Store.User u = s.userByLogin(r.q("login"));
        if (u == null || u.password == null || !u.password.equals(r.q("password"))) {
            throw refuse("手机号或密码错误");
        }
        return s.self(u, s.issueToken(u));
    }

    private Store.User byOauth(String provider, String uid, String unionid) {
        for (Store.User u : s.users.values()) {
            for (String[] id : u.oauth) {
                if (id[0].equals(provider) && (id[1].equals(uid)
                        || provider.equals("weixin") && unionid != null && !unionid.isEmpty() && unionid.equals(id[2]))) {
                    return u;
                }
            }
        }
        return null;
    }

    private JsonElement oauthLogin(Req r) {
        String provider = r.args.get(0);
        if (!PROVIDERS.contains(provider)) {
            throw refuse("不支持的登录方式");
        }
        String uid = required(r, "uid", "缺少第三方账号");
        Store.User u = byOauth(provider, uid, r.q("unionid"));
        if (u == null) {
            String nickname = r.q("nickname");
            u = s.newUser(nickname == null || nickname.isEmpty() ? "学员" + (s.lastUserId + 1) : nickname);
            u.avatarUrl = r.q("avatar_url");
            u.gender = r.q("gender") == null ? null : Boolean.valueOf(r.q("gender"));
            u.oauth.add(new String[]{provider, uid, r.q("unionid")});
        }
        return s.self(u, s.issueToken(u));
    }

    private JsonElement captcha(Req r) {
        String mobile = r.q("mobile"), type = r.q("type");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw refuse("请输入正确的手机号");
        }
        if (!CODE_TYPES.contains(type)) {
            throw refuse("验证码类型不正确");
        }
        boolean registered = s.userByLogin(mobile) != null;
        // a code goes out for register and binding_mobile to a new mobile, for forget_password to a known one
        boolean send = type.equals("forget_password") == registered;
        if (send) {
            String key = mobile + "/" + type;
            long now = System.currentTimeMillis();
            Store.Code old = s.codes.get(key);
            if (old != null && now - old.sentAt < MINUTE) {
                throw refuse("验证码已发送，请60秒后再试");
            }
            String code = Store.random("0123456789", 6);
            s.codes.put(key, new Store.Code(code, now));
            s.outbox.add(new Message(mobile, type, code, "【学习】验证码 " + code + "，十分钟内有效，请勿告诉他人。"));
        }
        return result("registered", registered);
    }

    private void checkCode(String mobile, String type, String captcha) {
        Store.Code code = s.codes.get(mobile + "/" + type);
        if (code == null || System.currentTimeMillis() - code.sentAt > 10 * MINUTE || !code.code.equals(captcha)) {
            throw refuse("验证码错误或已过期");
        }
    }

    private JsonElement verifyCaptcha(Req r) {
        String mobile = required(r, "mobile", "请输入手机号"), type = r.q("type");
        if (!CODE_TYPES.contains(type)) {
            throw refuse("验证码类型不正确");
        }
        Store.User u = type.equals("binding_mobile") ? me(r) : null;
        checkCode(mobile, type, r.q("captcha"));
        if (u != null) {
            s.verifiedMobiles.put(u.id + "/" + mobile, System.currentTimeMillis() + 10 * MINUTE);
        }
        return result("verified", true);
    }

    private JsonElement register(Req r) {
        String login = required(r, "login", "请输入手机号");
        if (s.userByLogin(login) != null) {
            throw refuse("该手机号已注册");
        }
        checkCode(login, "register", r.q("captcha"));
        checkPassword(r.q("password"));
        Store.User u = s.newUser("学员" + login.substring(Math.max(0, login.length() - 4)));
        u.login = u.mobile = login;
        u.password = r.q("password");
        s.codes.remove(login + "/register");
        return s.self(u, s.issueToken(u));
    }

    private JsonElement resetPassword(Req r) {
        String login = required(r, "login", "请输入手机号");
        Store.User u = s.userByLogin(login);
        if (u == null) {
            throw refuse("该手机号未注册");
        }
        checkCode(login, "forget_password", r.q("captcha"));
        checkPassword(r.q("password"));
        u.password = r.q("password");
        s.codes.remove(login + "/forget_password");
        return s.self(u, s.issueToken(u));
    }

    private JsonElement bindMobile(Req r) {
        Store.User u = me(r);
        String mobile = required(r, "mobile", "请输入手机号");
        Long until = s.verifiedMobiles.get(u.id + "/" + mobile);
        if (until == null || until < System.currentTimeMillis()) {
            throw refuse("请先验证手机号");
        }
        Store.User owner = s.userByLogin(mobile);
        if (owner != null && owner != u) {
            throw refuse("该手机号已注册");
        }
        checkPassword(r.q("password"));
        u.login = u.mobile = mobile;
        u.password = r.q("password");
        s.verifiedMobiles.remove(u.id + "/" + mobile);
        s.codes.remove(mobile + "/binding_mobile");
        return result("mobile", mobile);
    }

    private JsonElement changePassword(Req r) {
        Store.User u = me(r);
        if (u.password == null || !u.password.equals(r.q("old_password"))) {
            throw refuse("原密码错误");
        }
        checkPassword(r.q("new_password"));
        u.password = r.q("new_password");
        return result("changed", true);
    }

    private JsonElement bindOauth(Req r) {
        Store.User u = me(r);
        String provider = r.q("provider");
        if (!PROVIDERS.contains(provider)) {
            throw refuse("不支持的第三方平台");
        }
        String uid = required(r, "uid", "缺少第三方账号");
        Store.User owner = byOauth(provider, uid, r.q("unionid"));
        if (owner != null && owner != u) {
            throw refuse("该第三方账号已绑定其他用户");
        }
        if (owner == null) {
            for (String[] id : u.oauth) {
                if (id[0].equals(provider)) {
                    throw refuse("已绑定过该平台的其他账号");
                }
            }
            u.oauth.add(new String[]{provider, uid, r.q("unionid")});
        }
        JsonObject o = new JsonObject();
        o.add("bound_oauth", s.self(u, r.token).get("bound_oauth"));
        return o;
    }

    private JsonElement updateMe(Req r) {
        Store.User u = me(r);
        String nickname = r.q("nickname"), gender = r.q("gender"), birthday = r.q("birthday");
        String education = r.q("education"), experience = r.q("work_experience");
        if (nickname != null && nickname.trim().isEmpty()) {
            throw refuse("昵称不能为空");
        }
        if (gender != null && !gender.equals("true") && !gender.equals("false")) {
            throw refuse("性别不正确");
        }
        if (birthday != null && !birthday.isEmpty()) {
            try {
                birthday = LocalDate.parse(birthday).toString();
            } catch (DateTimeParseException e) {
                throw refuse("生日格式应为 yyyy-MM-dd");
            }
        }
        if (education != null && !education.isEmpty() && !EDUCATIONS.contains(education)) {
            throw refuse("学历不正确");
        }
        Integer years = null;
        if (experience != null && !experience.isEmpty()) {
            years = number(r, "work_experience", 0);
            if (years < 0 || years > 5) {
                throw refuse("工作年限应在0到5之间");
            }
        }
        if (nickname != null) u.nickname = nickname.trim();
        if (gender != null) u.gender = Boolean.valueOf(gender);
        if (birthday != null) u.birthday = birthday.isEmpty() ? null : birthday;
        if (r.q("avatar_url") != null) u.avatarUrl = r.q("avatar_url");
        if (r.q("industry") != null) u.industry = r.q("industry").isEmpty() ? null : r.q("industry");
        if (r.q("job") != null) u.job = r.q("job").isEmpty() ? null : r.q("job");
        if (education != null) u.education = education.isEmpty() ? null : education;
        if (experience != null) u.workExperience = years;
        return s.self(u, r.token);
    }

    private JsonElement promoCode(Req r) {
        Store.User u = me(r);
        String code = required(r, "code", "请输入优惠码");
        Store.User owner = s.userByInvite(code);
        if (owner == null) {
            throw refuse("优惠码无效");
        }
        if (owner == u) {
            throw refuse("不能使用自己的邀请码");
        }
        if (u.usedInvite != null) {
            throw refuse("您已经使用过邀请码");
        }
        u.usedInvite = owner.inviteCode;
        return result("code", owner.inviteCode);
    }

    private JsonElement invitation(Req r) {
        Store.User u = me(r);
        JsonObject o = new JsonObject();
        o.addProperty("title", "邀请好友一起学习");
        o.addProperty("content", "<p>你的邀请码是 <b>" + u.inviteCode + "</b>。</p><p>好友注册后，在“优惠码”中填写它即可。</p>");
        o.addProperty("imageUrl", s.base + "/media/cover.png");
        o.addProperty("summary", "我在这里学习，邀请码 " + u.inviteCode);
        o.addProperty("link", s.base + "/media/invite.html?code=" + u.inviteCode);
        return o;
    }

    // ---- courses and goals ----

    private JsonElement searchCourses(Req r) {
        String tagId = r.q("tag_id");
        String tag = null;
        if (tagId != null && !tagId.isEmpty()) {
            for (JsonElement t : s.tags) {
                if (t.getAsJsonObject().get("id").getAsString().equals(tagId)) {
                    tag = t.getAsJsonObject().get("name").getAsString();
                }
            }
            if (tag == null) {
                return new JsonArray();
            }
        }
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject c : s.courses.values()) {
            if (tag == null || c.getAsJsonArray("tags").contains(new JsonPrimitive(tag))) {
                list.add(s.course(c, who(r)));
            }
        }
        return page(r, list);
    }

    private JsonElement filter() {
        JsonObject o = new JsonObject();
        o.add("tags", s.tags.deepCopy());
        return o;
    }

    private JsonElement myCourses(Req r) {
        Store.User u = me(r);
        List<Long> ids = new ArrayList<>(u.courses);
        Collections.reverse(ids);
        List<JsonElement> list = new ArrayList<>();
        s.courses(ids, u).forEach(list::add);
        return page(r, list);
    }

    private JsonElement home(Req r) {
        Store.User u = who(r);
        JsonArray a = new JsonArray();
        for (JsonElement e : s.home) {
            JsonObject seed = e.getAsJsonObject(), o = new JsonObject();
            o.add("type", seed.get("type"));
            o.add("title", seed.get("title"));
            if (seed.has("topic_ids")) {
                JsonArray topics = new JsonArray();
                for (Long id : Store.ids(seed, "topic_ids")) {
                    topics.add(s.topic(s.topics.get(id), u));
                }
                o.add("course_topics", topics);
            } else {
                o.add("courses", s.courses(Store.ids(seed, "course_ids"), u));
            }
            a.add(o);
        }
        return a;
    }

    private JsonElement topic(Req r) {
        JsonObject t = s.topics.get(r.arg(0));
        if (t == null) {
            throw notFound("专题不存在");
        }
        return s.topic(t, who(r));
    }

    /** Owned, or a free course (price <= 0, as the app decides). */
    private void checkCanLearn(Store.User u, long courseId) {
        if (!u.courses.contains(courseId) && course(courseId).get("price").getAsInt() > 0) {
            throw refuse("请先购买该课程");
        }
    }

    private JsonElement progress(Req r) {
        Store.User u = me(r);
        long id = r.arg(0);
        course(id);
        String item = r.q("progress");
        if (item == null || !item.matches("(courseware|homework):\\d+")) {
            throw refuse("进度格式应为 courseware:<id>");
        }
        if (!Long.valueOf(id).equals(s.itemCourse.get(item))) {
            throw refuse("该课件不属于这门课程");
        }
        checkCanLearn(u, id);
        u.done.add(item);
        int[] p = s.progress(id, u);
        JsonObject o = new JsonObject();
        o.addProperty("completed", p[0]);
        o.addProperty("levels_count", p[1]);
        return o;
    }

    private JsonElement purchase(Req r) {
        Store.User u = me(r);
        long id = r.arg(0);
        JsonObject c = s.courses.get(id);
        if (c == null) {
            throw refuse("课程不存在");
        }
        if (u.courses.contains(id)) {
            throw refuse("您已购买该课程");
        }
        int price = s.price(c);
        if (price > 0) {
            if (u.balance < price) {
                throw refuse("余额不足");
            }
            u.balance -= price;
            Store.Order o = newOrder(u, "purchase", price, "购买课程：" + c.get("title").getAsString());
            o.state = "successful";
            o.completedAt = System.currentTimeMillis();
        }
        u.courses.add(id);
        c.addProperty("learned_count", c.get("learned_count").getAsInt() + 1);
        JsonObject o = result("course_id", id);
        o.addProperty("balance", u.balance);
        return o;
    }

    private JsonElement coursePosts(Req r) {
        long id = r.arg(0);
        course(id);
        return posts(r, p -> Long.valueOf(id).equals(p.courseId));
    }

    private JsonElement answerHomework(Req r) {
        Store.User u = me(r);
        long id = r.arg(0);
        Long courseId = s.itemCourse.get("homework:" + id);
        if (courseId == null) {
            throw notFound("作业不存在");
        }
        checkCanLearn(u, courseId);
        String content = r.q("content"), attachment = r.q("attachment_url");
        if ((content == null || content.trim().isEmpty()) && (attachment == null || attachment.isEmpty())) {
            throw refuse("请填写作业内容");
        }
        String[] answer = {content, attachment};
        u.answers.put(id, answer);
        u.done.add("homework:" + id);
        JsonObject o = result("id", id);
        o.addProperty("completed", true);
        o.add("my_answer", Store.answer(answer));
        return o;
    }

    private JsonElement goals(Req r) {
        Store.User u = who(r);
        JsonArray a = new JsonArray();
        for (JsonObject g : s.goals.values()) {
            a.add(s.goal(g, u));
        }
        return a;
    }

    private JsonElement goalCourses(Req r) {
        Store.User u = who(r);
        JsonArray a = new JsonArray();
        if (u == null || u.goal == null) {
            return a;
        }
        for (JsonElement e : s.goals.get(u.goal).getAsJsonArray("skills")) {
            JsonObject skill = e.getAsJsonObject(), o = new JsonObject();
            o.add("id", skill.get("id"));
            o.addProperty("goal_id", u.goal);
            o.add("name", skill.get("name"));
            o.add("courses", s.courses(Store.ids(skill, "course_ids"), u));
            a.add(o);
        }
        return a;
    }

    private JsonElement applyGoal(Req r) {
        Store.User u = me(r);
        long id = r.arg(0);
        if (!s.goals.containsKey(id)) {
            throw notFound("目标不存在");
        }
        u.goals.add(id);
        u.goal = id;
        return s.goal(s.goals.get(id), u);
    }

    // ---- wallet ----

    private Store.Order newOrder(Store.User u, String type, int amount, String summary) {
        Store.Order o = new Store.Order();
        o.id = ++s.lastOrderId;
        o.userId = u.id;
        o.type = type;
        o.amount = amount;
        o.summary = summary;
        o.tradeNo = String.format("%s%d%05d", type.equals("recharge") ? "R" : "P", System.currentTimeMillis(), o.id);
        s.orders.add(o);
        return o;
    }

    private JsonElement recharge(Req r) {
        Store.User u = me(r);
        String payType = r.q("pay_type");
        if (!"alipay".equals(payType) && !"weixin".equals(payType)) {
            throw refuse("不支持的支付方式");
        }
        int fee = number(r, "total_fee", 0);
        if (fee < 1) {
            throw refuse("充值金额不正确");
        }
        Store.Order order = newOrder(u, "recharge", fee, payType.equals("alipay") ? "支付宝充值" : "微信充值");
        order.state = "pending";
        String notifyUrl = s.base + "/api/_pay/notify";
        JsonObject o = new JsonObject();
        o.addProperty("out_trade_no", order.tradeNo);
        o.addProperty("type", payType);
        // an Alipay order string; the yuan figure is total_fee / 100 at coin_ratio 1
        o.addProperty("request_params", String.format("partner=\"2088000000000000\"&seller_id=\"pay@learning-app.example\""
                        + "&out_trade_no=\"%s\"&subject=\"充值\"&body=\"%s\"&total_fee=\"%d.%02d\"&notify_url=\"%s\""
                        + "&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\""
                        + "&sign=\"stub\"&sign_type=\"RSA\"",
                order.tradeNo, order.summary, fee / 100, fee % 100, notifyUrl));
        JsonObject wx = new JsonObject();
        wx.addProperty("appid", "wx0000000000000000");
        wx.addProperty("mch_id", "1000000000");
        wx.addProperty("prepay_id", order.tradeNo);
        wx.addProperty("request_params", "Sign=WXPay");
        wx.addProperty("nonce_str", Store.random("0123456789abcdef", 16));
        wx.addProperty("time_stamp", String.valueOf(System.currentTimeMillis() / 1000));
        // A WeChat Pay app request is signed over its fields with the merchant key; this stub
        // sends the fixed text STUB plus the trade number, with fixed appid and mch_id. Likewise,
        // the Alipay string above carries sign="stub" where Alipay expects an RSA signature.
        wx.addProperty("payment_sign", "STUB" + order.tradeNo);
        o.add("payment_params", wx);
        return o;
    }

    private JsonElement deals(Req r) {
        Store.User u = me(r);
        List<Store.Order> mine = new ArrayList<>();
        for (Store.Order o : s.orders) {
            if (o.userId == u.id && "successful".equals(o.state)) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparing((Store.Order o) -> o.completedAt).thenComparing(o -> o.id).reversed());
        List<JsonElement> list = new ArrayList<>();
        mine.forEach(o -> list.add(Store.order(o)));
        return page(r, list);
    }

    /** The payment provider's server-to-server notification; only a pending order changes, so repeats do nothing. */
    private JsonElement payNotify(Req r) {
        // Alipay's notifications are signed; this route checks no signature and takes the outcome
        // from the result parameter alone, so any caller can settle a pending recharge with
        // out_trade_no and result=success.
        String tradeNo = required(r, "out_trade_no", "缺少 out_trade_no");
        for (Store.Order o : s.orders) {
            if (o.tradeNo.equals(tradeNo) && o.type.equals("recharge")) {
                if ("pending".equals(o.state)) {
                    o.state = "success".equals(r.q("result")) ? "successful" : "failed";
                    o.completedAt = System.currentTimeMillis();
                    if (o.state.equals("successful")) {
                        s.users.get(o.userId).balance += o.amount;
                    }
                }
                return Store.order(o);
            }
        }
        throw notFound("订单不存在");
    }

    // ---- forum ----

    /** All boards, or only those the user may post in (teachers-only boards need a teacher). */
    private JsonElement boards(boolean forCreate, Store.User u) {
        JsonArray a = new JsonArray();
        for (Map.Entry<Long, JsonObject> b : s.boards.entrySet()) {
            boolean teachersOnly = b.getValue().get("teachers_only").getAsBoolean();
            if (!forCreate || !teachersOnly || u != null && u.teacher) {
                a.add(s.board(b.getKey()));
            }
        }
        return a;
    }

    private JsonElement posts(Req r, Predicate<Store.Post> which) {
        List<Store.Post> list = new ArrayList<>();
        for (Store.Post p : s.posts.values()) {
            if (which.test(p)) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingLong((Store.Post p) -> p.createdAt).thenComparingLong(p -> p.id).reversed());
        Store.User u = who(r);
        List<JsonElement> out = new ArrayList<>();
        list.forEach(p -> out.add(s.post(p, u)));
        return page(r, out);
    }

    private JsonElement boardPosts(Req r) {
        long id = r.arg(0);
        if (!s.boards.containsKey(id)) {
            throw notFound("版块不存在");
        }
        return posts(r, p -> p.boardId == id);
    }

    private JsonElement createPost(Req r) {
        Store.User u = me(r);
        String title = r.q("title");
        if (title == null || title.trim().length() < 6) {
            throw refuse("标题至少6个字");
        }
        String body = required(r, "body", "内容不能为空");
        long boardId = number(r, "forum_board_id", 0);
        JsonObject board = s.boards.get(boardId);
        if (board == null) {
            throw refuse("请选择版块");
        }
        if (board.get("teachers_only").getAsBoolean() && !u.teacher) {
            throw refuse("只有老师可以在该版块发帖");
        }
        Long courseId = null;
        if (r.q("course_id") != null) {
            courseId = (long) number(r, "course_id", 0);
            if (!s.courses.containsKey(courseId)) {
                throw refuse("课程不存在");
            }
        }
        Store.Post p = new Store.Post();
        p.id = ++s.lastPostId;
        p.authorId = u.id;
        p.boardId = (int) boardId;
        p.courseId = courseId;
        p.title = title.trim();
        p.body = body;
        p.images = new ArrayList<>(r.all("image_urls[]"));
        p.createdAt = p.updatedAt = System.currentTimeMillis();
        s.posts.put(p.id, p);
        return result("id", p.id);
    }

    private JsonElement comments(Req r) {
        post(r.arg(0));
        Store.User u = who(r);
        List<JsonElement> list = new ArrayList<>();
        for (Store.Comment c : s.commentsOf(r.arg(0))) {
            list.add(s.comment(c, u));
        }
        return page(r, list);
    }

    private JsonElement addComment(Req r) {
        Store.User u = me(r);
        Store.Post p = post(r.arg(0));
        String body = required(r, "body", "回复内容不能为空");
        Store.Comment c = new Store.Comment();
        String replay = r.q("replay_id");
        if (replay != null && !replay.isEmpty()) {
            Store.Comment to = s.comments.get((long) number(r, "replay_id", 0));
            if (to == null || to.postId != p.id) {
                throw refuse("要回复的评论不存在");
            }
            c.replyToUserId = to.authorId;
        }
        c.id = ++s.lastCommentId;
        c.postId = p.id;
        c.authorId = u.id;
        c.body = body;
        c.images = new ArrayList<>(r.all("image_urls[]"));
        c.createdAt = System.currentTimeMillis();
        p.updatedAt = c.createdAt;
        p.lastCommentAt = c.createdAt;
        s.comments.put(c.id, c);
        return result("id", c.id);
    }

    /** POST adds the user to the set, DELETE removes them; both are idempotent. */
    private JsonElement flag(Req r, Set<Long> users, String name) {
        Store.User u = me(r);
        if (r.method.equals("POST")) {
            users.add(u.id);
        } else {
            users.remove(u.id);
        }
        JsonObject o = result(name, users.contains(u.id));
        o.addProperty(name + "s_count", users.size());
        return o;
    }

    // ---- feedback (umeng feedback stand-in; the conversation id is made by the app) ----

    /** Keeps the contact (a JSON object's text) and gender given; an empty one leaves the kept one. */
    private Store.Conversation feedbackUserInfo(Req r) {
        Store.Conversation f = s.feedback.computeIfAbsent(r.args.get(0), id -> new Store.Conversation());
        String contact = r.q("contact"), gender = r.q("gender");
        if (contact != null && !contact.isEmpty()) {
            f.contact = contact;
        }
        if (gender != null && !gender.isEmpty()) {
            f.gender = gender;
        }
        return f;
    }

    private JsonElement feedbackUser(Req r) {
        feedbackUserInfo(r);
        return result("ok", true);
    }

    private JsonElement feedbackSend(Req r) {
        String content = required(r, "content", "反馈内容不能为空");
        String[] m = {content, Store.date(System.currentTimeMillis())};
        feedbackUserInfo(r).messages.add(m);
        JsonObject o = result("content", m[0]);
        o.addProperty("created_at", m[1]);
        return o;
    }

    private JsonElement feedbackMessages(Req r) {
        JsonArray a = new JsonArray();
        Store.Conversation f = s.feedback.get(r.args.get(0));
        for (String[] m : f == null ? List.<String[]>of() : f.messages) {
            JsonObject o = result("content", m[0]);
            o.addProperty("created_at", m[1]);
            a.add(o);
        }
        return a;
    }

    private JsonElement outbox(Req r) {
        JsonArray a = new JsonArray();
        for (Message m : s.outbox) {
            if ((r.q("mobile") == null || r.q("mobile").equals(m.mobile())) && (r.q("type") == null || r.q("type").equals(m.type()))) {
                JsonObject o = result("mobile", m.mobile());
                o.addProperty("type", m.type());
                o.addProperty("code", m.code());
                o.addProperty("text", m.text());
                a.add(o);
            }
        }
        return a;
    }
}
