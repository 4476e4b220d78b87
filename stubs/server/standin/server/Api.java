// Stands in for the app's own server: every path the app calls under ServerConfig.apiUrl, each reading
// the fields its caller sends and answering {status (0 ok), msg, data} from the stored state, plus the
// watch paths under /watch/ for a run that plays the watch over HTTP.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

final class Api {

    /** Paths answered without a token. */
    private static final Set<String> OPEN = Set.of("login/truelogin", "login/userlogin", "login/register",
            "login/forgetpwd", "message/send_vcode", "message/rec_vcode", "skill/skillList");
    /** Health readings are grouped by the local days, slots and months the app asks for. */
    private static final ZoneId LOCAL = ZoneId.systemDefault();

    private final StandInServer server;
    private final Store st;
    private final Random random = new Random();

    Api(StandInServer server) {
        this.server = server;
        this.st = server.store;
    }

    JsonObject handle(String path, Map<String, String> p, Map<String, byte[]> files, String token) {
        synchronized (st) {
            Store.Member me = st.memberByToken(token);
            if (me == null && !OPEN.contains(path)) return err(401, "token invalid or expired");
            switch (path) {
                case "login/truelogin": return trueLogin(p);
                case "login/userlogin": return userLogin(p);
                case "login/register": return register(p);
                case "login/forgetpwd": return forgetPassword(p);
                case "login/logout": return logout(me);
                case "message/send_vcode": return sendCode(p);
                case "message/rec_vcode": return checkCode(p);
                case "message/requestmessage": return invite(me, p);
                case "message/replytourpal": return replyInvite(me, p);
                case "message/sendmessage": return crossing(me, p);
                case "line/isbindwatch": return me.imei != null ? ok(new JsonPrimitive(me.imei)) : err(1066, "no watch bound");
                case "line/list": return routes(me);
                case "line/deletelines": return deleteRoutes(me, p);
                case "line/update_line_location": return nameRoutePoint(me, p);
                case "line/location": return routePoints(me, p);
                case "line/outofbounds": return crossings(me, p);
                case "line/check_track_status": return trackStatus(me);
                case "member/checkBind": return checkBind(me, p);
                case "member/unbundling": return unbind(me, p);
                case "member/userinfo": return ok(member(me, false));
                case "member/updateinfo": return updateInfo(me, p, files);
                case "member/get_dial": return me.dial == null ? err(1071, "no dial set") : ok(obj("photo", me.dial));
                case "member/update_dial": return updateDial(me, files);
                case "member/authorized_list": return authorizedList(me);
                case "member/getuserlocation": return userLocation(me, p);
                case "member/contacts_list": return contacts(me);
                case "member/contacts_add": return saveContact(me, null, p);
                case "member/contacts_update": return saveContact(me, contact(me, p.get("id")), p);
                case "member/contacts_delete": return deleteContact(me, p);
                case "member/authorized": return authorize(me, p);
                case "skill/skillList": return skills();
                case "watch/pair_by_gps_tracker": return pairTracker(me, p);
                case "watch/getwatchinfo": return watchInfo(me);
                case "watch/getStepAndHeartByMember": return health(me, p);
                case "watch/getStepAndHeartByMemberToLineChart": return healthChart(me, p);
                case "watch/getStepAndHeartByMemberToLineChartWithMonth": return healthMonths(me, p);
                case "remind/check_WatchOnline": return watchOnline(me);
                case "remind/new_remind": return saveReminder(me, null, p);
                case "remind/find_remind": return reminders(me);
                case "remind/delete_remind": return deleteReminder(me, p);
                case "remind/revise_remind": return saveReminder(me, reminder(me, p.get("id")), p);
                case "fence/is_join_fence": return me.fenceId == null ? err(1034, "not in a fence") : ok(fenceState(me));
                case "fence/fenceRadius": return ok(new JsonPrimitive(st.radiusOptions));
                case "fence/created": return createFence(me, p);
                case "fence/jion_fence": return joinFence(me, p);
                case "fence/app_getwearinfo": return fencePositions(me, p);
                case "fence/reset_code": return resetCode(me);
                case "fence/quit": return quitFence(me);
                case "tourpal/filtertourpal": return tourpals(me, p);
                case "tourpal/callWatch": return callWatch(me);
                default: return null;
            }
        }
    }

    // ---- accounts

    private JsonObject trueLogin(Map<String, String> p) {
        String trueid = p.get("trueid");
        if (blank(trueid)) return err(1001, "trueid required");
        Store.Member m = st.memberByTrueid(trueid);
        if (m == null) {
            m = newMember(p.get("email"));
            m.trueid = trueid;
            m.nickName = or(p.get("nickName"), "");
            m.gender = num(p.get("gender"), 1);
        }
        m.phone = or(p.get("phone"), m.phone);
        m.iosApns = or(p.get("iosApns"), m.iosApns);
        m.androidApns = or(p.get("androidApns"), m.androidApns);
        return loggedIn(m, p);
    }

    private JsonObject userLogin(Map<String, String> p) {
        Store.Member m = st.memberByEmail(p.get("email"));
        if (m == null) return err(1003, "account not found");
        if (m.password == null || !m.password.equals(p.get("password"))) return err(1002, "wrong password");
        return loggedIn(m, p);
    }

    private JsonObject loggedIn(Store.Member m, Map<String, String> p) {
        m.phoneModel = or(p.get("phoneModel"), m.phoneModel);
        m.phoneOs = or(p.get("phoneOs"), m.phoneOs);
        m.phoneOsVersion = or(p.get("phoneOsVersion"), m.phoneOsVersion);
        String old = m.token;
        st.issueToken(m);
        if (old != null) server.socket.loggedInElsewhere(old);
        return ok(member(m, true));
    }

    private JsonObject register(Map<String, String> p) {
        String email = p.get("email");
        if (blank(email) || blank(p.get("password"))) return err(1001, "email and password required");
        if (st.memberByEmail(email) != null) return err(1004, "email already registered");
        if (!st.verified.remove(email.toLowerCase())) return err(1005, "email not verified");
        Store.Member m = newMember(email);
        m.password = p.get("password");
        m.nickName = or(p.get("nickName"), "");
        m.gender = num(p.get("gender"), 1);
        return ok(member(m, false));
    }

    private JsonObject forgetPassword(Map<String, String> p) {
        Store.Member m = st.memberByEmail(p.get("email"));
        if (m == null) return err(1003, "account not found");
        if (blank(p.get("password"))) return err(1001, "password required");
        if (!st.verified.remove(m.email.toLowerCase())) return err(1005, "email not verified");
        m.password = p.get("password");
        return ok(null);
    }

    private JsonObject logout(Store.Member me) {
        st.tokens.remove(me.token);
        me.token = null;
        return ok(null);
    }

    private JsonObject sendCode(Map<String, String> p) {
        String email = p.get("email");
        if (blank(email) || !email.contains("@")) return err(1001, "email required");
        String code = String.format("%06d", random.nextInt(1000000));
        st.codes.put(email.toLowerCase(), code);
        st.verified.remove(email.toLowerCase());
        server.mail(email, "Verification code", code);
        return ok(null);
    }

    private JsonObject checkCode(Map<String, String> p) {
        String email = String.valueOf(p.get("email")).toLowerCase();
        String code = st.codes.get(email);
        if (code == null || !code.equals(p.get("code"))) return err(1005, "wrong verification code");
        st.codes.remove(email);
        if (!st.verified.contains(email)) st.verified.add(email);
        return ok(null);
    }

    private Store.Member newMember(String email) {
        Store.Member m = new Store.Member();
        m.id = st.next();
        m.email = email;
        st.members.put(m.id, m);
        return m;
    }

    private JsonObject updateInfo(Store.Member me, Map<String, String> p, Map<String, byte[]> files) {
        String col = String.valueOf(p.get("col")), val = p.get("val");
        switch (col) {
            case "nickname":
                if (blank(val)) return err(1001, "nickname required");
                me.nickName = val;
                break;
            case "skill":
                if (!st.skills.containsKey(val)) return err(1001, "unknown skill");
                me.skillId = val;
                break;
            case "language":
                me.language = or(val, "");
                break;
            case "avatar":
                if (files.isEmpty()) return err(1001, "image required");
                me.photo = saveImage("avatar", me, files);
                break;
            case "birthday":
                me.birthday = val;
                break;
            case "gender":
                if (!"0".equals(val) && !"1".equals(val)) return err(1001, "gender is 0 or 1");
                me.gender = Integer.parseInt(val);
                break;
            case "heightAndWeight":
                if (num(val, -1) < 0 || num(p.get("val2"), -1) < 0) return err(1001, "height and weight are numbers");
                me.height = val;
                me.weight = p.get("val2");
                break;
            case "target":
                if (num(val, -1) < 0) return err(1001, "target is a number");
                me.target = val;
                break;
            default:
                return err(1001, "unknown column " + col);
        }
        return ok(member(me, false));
    }

    private JsonObject updateDial(Store.Member me, Map<String, byte[]> files) {
        if (files.isEmpty()) return err(1001, "image required");
        me.dial = saveImage("dial", me, files);
        StandInWatch w = st.watchOf(me);
        if (w != null) w.sent("dial " + me.dial);
        return ok(obj("photo", me.dial));
    }

    private String saveImage(String folder, Store.Member me, Map<String, byte[]> files) {
        Map.Entry<String, byte[]> f = files.entrySet().iterator().next();
        String name = f.getKey().toLowerCase();
        String path = folder + "/" + me.id + "_" + st.next() + (name.endsWith(".png") ? ".png" : ".jpg");
        st.images.put(path, f.getValue());
        return path;
    }

    private JsonObject skills() {
        JsonArray a = new JsonArray();
        st.skills.forEach((id, name) -> a.add(obj("id", id, "name", name)));
        return ok(a);
    }

    // ---- watch binding and watch data

    private JsonObject checkBind(Store.Member me, Map<String, String> p) {
        String imei = String.valueOf(p.get("deviceId"));
        if (imei.startsWith("T,")) imei = imei.substring(2);
        StandInWatch w = st.watches.get(imei);
        if (w == null) return err(1068, "device not found");
        Store.Member owner = st.owner(w);
        if (owner == me) return err(1070, "this watch is already bound to your account");
        if (owner != null) return err(1069, "this watch is bound to another account");
        return ok(null);
    }

    /** WebSocket type 2: asks the watch to bind; 0 when it cannot be reached, 2 when it is someone else's. */
    void bindRequest(String token, String imei) {
        synchronized (st) {
            Store.Member m = st.memberByToken(token);
            if (m == null) return;
            if (imei.startsWith("T,")) imei = imei.substring(2);
            StandInWatch w = st.watches.get(imei);
            Store.Member owner = w == null ? null : st.owner(w);
            if (w == null || !w.online) server.socket.push(m.id, 0, imei);
            else if (owner == m) server.socket.push(m.id, 1, imei);
            else if (owner != null) server.socket.push(m.id, 2, imei);
            else w.requestBind(m);
        }
    }

    void bind(Store.Member m, StandInWatch w) {
        Store.Member owner = st.owner(w);
        if (owner != null && owner != m) return;
        m.imei = w.imei;
        for (Store.Reminder r : m.reminders) w.deliver(r);
        if (m.dial != null) w.sent("dial " + m.dial);
    }

    private JsonObject pairTracker(Store.Member me, Map<String, String> p) {
        StandInWatch w = st.watches.get(String.valueOf(p.get("watchImei")));
        if (w == null) return err(1068, "device not found");
        Store.Member owner = st.owner(w);
        if (owner != null && owner != me) return err(1069, "this watch is bound to another account");
        bind(me, w);
        return ok(new JsonPrimitive(w.imei));
    }

    private JsonObject unbind(Store.Member me, Map<String, String> p) {
        if (me.imei == null) return err(1066, "no watch bound");
        String asked = p.get("deviceId");
        if (!blank(asked) && !asked.equals(me.imei)) return err(1068, "that watch is not bound to you");
        StandInWatch w = st.watchOf(me);
        if (w != null) {
            w.endRoute();
            w.sent("unbound");
        }
        me.imei = null;
        st.tokens.remove(me.token);
        me.token = null;
        return ok(new JsonPrimitive(st.issueToken(me)));
    }

    private JsonObject watchInfo(Store.Member me) {
        StandInWatch w = st.watchOf(me);
        if (w == null) return err(1066, "no watch bound");
        long day = dayStart(LocalDate.now());
        long[] today = steps(me, day, day + 86400000L);
        JsonObject o = obj("userID", me.id, "watchID", w.imei, "latitude", w.lat == null ? 0.0 : w.lat,
                "longitude", w.lng == null ? 0.0 : w.lng, "steps", today[0], "calorie", today[1] / 1000.0,
                "distance", today[2] / 1000.0, "heartbeat", w.lastBpm, "updateFrequency", w.updateFrequency);
        w.sensors.forEach((k, v) -> o.add(k, value(v)));
        return ok(o);
    }

    private JsonObject watchOnline(Store.Member me) {
        StandInWatch w = st.watchOf(me);
        if (w == null) return err(1066, "no watch bound");
        return w.online ? ok(null) : err(1067, "the watch is offline");
    }

    private JsonObject callWatch(Store.Member me) {
        StandInWatch w = st.watchOf(me);
        if (w == null) return err(1066, "no watch bound");
        if (!w.online) return err(1067, "the watch is offline");
        w.requestLocate(me);
        return ok(null);
    }

    // ---- health: steps summed, heart rate averaged, per day, 3-hour slot and month

    private static boolean heart(Map<String, String> p) {
        String t = String.valueOf(p.get("type"));
        return t.equals("3") || t.equals("4");
    }

    /** One period: a 3-hour slot when date has a time ("yyyy-MM-dd HH:mm"), else the month of date. */
    private JsonObject health(Store.Member me, Map<String, String> p) {
        String date = or(p.get("date"), "").trim();
        LocalDateTime t = when(date);
        if (t == null) t = LocalDateTime.now();
        LocalDateTime from, to;
        int slot = 0;
        if (date.length() > 10) {
            from = t.toLocalDate().atTime(t.getHour() / 3 * 3, 0);
            to = from.plusHours(3);
            slot = t.getHour() / 3 + 1;
        } else {
            from = t.toLocalDate().withDayOfMonth(1).atStartOfDay();
            to = from.plusMonths(1);
        }
        long a = ms(from), b = ms(to);
        if (heart(p)) {
            JsonObject o = heartBean(me, a, b, slot);
            o.addProperty("healthDate", from.toLocalDate().toString());
            return ok(o);
        }
        long[] s = steps(me, a, b);
        return ok(obj("step", s[0], "calories", s[1] / 1000.0, "distance", s[2] / 1000.0, "stepDate", a));
    }

    /** Steps: one entry a day from startDate to endDate; heart rate: the 8 slots of startDate (today when empty). */
    private JsonObject healthChart(Store.Member me, Map<String, String> p) {
        LocalDateTime start = when(p.get("startDate")), end = when(p.get("endDate"));
        LocalDate first = start == null ? LocalDate.now() : start.toLocalDate();
        JsonArray a = new JsonArray();
        if (heart(p)) {
            for (int slot = 0; slot < 8; slot++) {
                long from = ms(first.atTime(slot * 3, 0));
                JsonObject o = heartBean(me, from, from + 3 * 3600000L, slot + 1);
                o.addProperty("healthDate", first.toString());
                a.add(o);
            }
            return ok(a);
        }
        LocalDate last = end == null ? first : end.toLocalDate();
        for (LocalDate d = first; !d.isAfter(last) && a.size() < 366; d = d.plusDays(1)) {
            long from = dayStart(d);
            long[] s = steps(me, from, dayStart(d.plusDays(1)));
            a.add(obj("step", s[0], "calories", s[1] / 1000.0, "distance", s[2] / 1000.0, "stepDate", from));
        }
        return ok(a);
    }

    /** One number a month from startDate's month to endDate's: the steps summed, or the heart rate averaged. */
    private JsonObject healthMonths(Store.Member me, Map<String, String> p) {
        LocalDateTime start = when(p.get("startDate")), end = when(p.get("endDate"));
        if (start == null || end == null) return err(1001, "startDate and endDate required");
        JsonArray a = new JsonArray();
        for (LocalDate m = start.toLocalDate().withDayOfMonth(1); !m.isAfter(end.toLocalDate()) && a.size() < 36; m = m.plusMonths(1)) {
            long from = dayStart(m), to = dayStart(m.plusMonths(1));
            if (heart(p)) a.add(Math.round(heartStats(me, from, to)[0] * 10) / 10.0);
            else a.add(steps(me, from, to)[0]);
        }
        return ok(a);
    }

    private JsonObject heartBean(Store.Member me, long from, long to, int slot) {
        double[] h = heartStats(me, from, to);
        return obj("averageHeartRate", Math.round(h[0] * 10) / 10.0, "maxHeartRate", h[1], "minHeartRate", h[2],
                "heartRate", (int) h[3], "healthTimeType", slot);
    }

    /** {steps, kcal*1000, metres} in [from, to). */
    private static long[] steps(Store.Member m, long from, long to) {
        long[] sum = new long[3];
        for (long[] r : m.steps) {
            if (r[0] >= from && r[0] < to) {
                sum[0] += r[1];
                sum[1] += r[2];
                sum[2] += r[3];
            }
        }
        return sum;
    }

    /** {average, max, min, latest} in [from, to); zeros when there is no reading. */
    private static double[] heartStats(Store.Member m, long from, long to) {
        double sum = 0, max = 0, min = 0, latest = 0;
        long latestTime = Long.MIN_VALUE;
        int n = 0;
        for (long[] r : m.heart) {
            if (r[0] < from || r[0] >= to) continue;
            max = n == 0 ? r[1] : Math.max(max, r[1]);
            min = n == 0 ? r[1] : Math.min(min, r[1]);
            if (r[0] >= latestTime) {
                latestTime = r[0];
                latest = r[1];
            }
            sum += r[1];
            n++;
        }
        return new double[]{n == 0 ? 0 : sum / n, max, min, latest};
    }

    // ---- reminders

    private JsonObject saveReminder(Store.Member me, Store.Reminder r, Map<String, String> p) {
        if (r == null && p.containsKey("id")) return err(1001, "reminder not found");
        boolean fresh = r == null;
        if (fresh && (blank(p.get("date")) || blank(p.get("content")))) return err(1001, "date and content required");
        if (fresh) {
            r = new Store.Reminder();
            r.id = st.next();
            me.reminders.add(r);
        }
        if (!blank(p.get("date"))) r.remindDate = p.get("date");
        if (!blank(p.get("content"))) r.content = p.get("content");
        r.synchronize = "0";
        StandInWatch w = st.watchOf(me);
        if (w != null) w.deliver(r);
        return ok(reminderJson(r));
    }

    private JsonObject reminders(Store.Member me) {
        JsonArray a = new JsonArray();
        me.reminders.stream().sorted(Comparator.comparing(r -> r.remindDate)).forEach(r -> a.add(reminderJson(r)));
        return ok(a);
    }

    private JsonObject deleteReminder(Store.Member me, Map<String, String> p) {
        Store.Reminder r = reminder(me, p.get("id"));
        if (r == null) return err(1001, "reminder not found");
        me.reminders.remove(r);
        StandInWatch w = st.watchOf(me);
        if (w != null) w.sent("reminder deleted " + r.id);
        return ok(null);
    }

    private static Store.Reminder reminder(Store.Member me, String id) {
        for (Store.Reminder r : me.reminders) if (r.id.equals(id)) return r;
        return null;
    }

    private static JsonObject reminderJson(Store.Reminder r) {
        return obj("id", r.id, "content", r.content, "remindDate", r.remindDate, "synchronize", r.synchronize);
    }

    // ---- emergency contacts and authorisation by code

    private JsonObject contacts(Store.Member me) {
        JsonArray a = new JsonArray();
        for (Store.Contact c : me.contacts) a.add(contactJson(c));
        // No contacts: a reply without data, which the list screen takes as an empty list (its catch).
        return ok(a.size() == 0 ? null : a);
    }

    /** Adds or updates a contact; a new contact email is mailed the code that authorises it. */
    private JsonObject saveContact(Store.Member me, Store.Contact c, Map<String, String> p) {
        if (c == null && p.containsKey("id")) return err(1001, "contact not found");
        if (blank(p.get("name"))) return err(1001, "name required");
        if (blank(p.get("phone")) && blank(p.get("contactEmail"))) return err(1001, "phone or email required");
        if (c == null) {
            c = new Store.Contact();
            c.id = st.next();
            me.contacts.add(c);
        }
        c.name = p.get("name");
        c.phone = or(p.get("phone"), "");
        c.countryCode = or(p.get("countryCode"), c.countryCode);
        c.country = or(p.get("country"), c.country);
        String email = or(p.get("contactEmail"), "").trim();
        if (!email.equalsIgnoreCase(c.contactEmail)) {
            c.contactEmail = email;
            c.authorized = 0;
            c.email = "";
            c.contactPhoto = null;
            c.code = null;
            if (!email.isEmpty()) {
                c.code = String.format("%06d", random.nextInt(1000000));
                server.mail(email, me.nickName + " asks you to be an emergency contact", c.code);
            }
        }
        return ok(contactJson(c));
    }

    private JsonObject deleteContact(Store.Member me, Map<String, String> p) {
        Store.Contact c = contact(me, p.get("contactId"));
        if (c == null) return err(1001, "contact not found");
        me.contacts.remove(c);
        return ok(null);
    }

    /** authorized=1 with the code mailed to the contact links the contact's account; 0 revokes. */
    private JsonObject authorize(Store.Member me, Map<String, String> p) {
        Store.Contact c = contact(me, p.get("id"));
        if (c == null) return err(1001, "contact not found");
        if ("1".equals(p.get("authorized"))) {
            if (c.code == null || !c.code.equals(p.get("email"))) return err(1005, "wrong authorisation code");
            Store.Member who = st.memberByEmail(c.contactEmail);
            if (who == null) return err(1003, "the contact has no account");
            c.authorized = 1;
            c.email = who.email;
            c.contactPhoto = who.photo;
        } else {
            c.authorized = 0;
        }
        if (!blank(p.get("name"))) c.name = p.get("name");
        if (p.containsKey("phone")) c.phone = p.get("phone");
        return ok(contactJson(c));
    }

    /** The emails of the members who authorised this member as their emergency contact. */
    private JsonObject authorizedList(Store.Member me) {
        JsonArray a = new JsonArray();
        for (Store.Member m : st.members.values()) if (authorised(m, me)) a.add(m.email);
        return ok(a);
    }

    private JsonObject userLocation(Store.Member me, Map<String, String> p) {
        Store.Member m = st.memberByEmail(p.get("email"));
        if (m == null) return err(1003, "account not found");
        if (!authorised(m, me)) return err(1072, "not authorised");
        StandInWatch w = st.watchOf(m);
        if (w == null || w.lat == null) return err(1073, "no position yet");
        return ok(member(m, false));
    }

    private static boolean authorised(Store.Member m, Store.Member contact) {
        for (Store.Contact c : m.contacts) if (c.authorized == 1 && c.email.equalsIgnoreCase(contact.email)) return true;
        return false;
    }

    private static Store.Contact contact(Store.Member me, String id) {
        for (Store.Contact c : me.contacts) if (c.id.equals(id)) return c;
        return null;
    }

    private static JsonObject contactJson(Store.Contact c) {
        return obj("id", c.id, "name", c.name, "phone", c.phone, "countryCode", c.countryCode, "country", c.country,
                "contactEmail", c.contactEmail, "email", c.email, "contactPhoto", c.contactPhoto, "authorized", c.authorized);
    }

    // ---- fences

    private JsonObject createFence(Store.Member me, Map<String, String> p) {
        if (me.fenceId != null) return err(1033, "already in a fence");
        if (num(p.get("fenceRange"), 0) <= 0) return err(1001, "fenceRange required");
        Store.Fence f = new Store.Fence();
        f.id = st.next();
        f.name = or(p.get("name"), me.nickName);
        f.type = num(p.get("type"), 0);
        f.range = p.get("fenceRange");
        f.lat = dbl(p.get("latitude"));
        f.lng = dbl(p.get("longitude"));
        f.ownerId = me.id;
        f.createDate = StandInServer.now();
        do {
            f.code = String.format("%04d", random.nextInt(10000));
        } while (st.fenceByCode(f.code) != null);
        st.fences.put(f.id, f);
        f.memberIds.add(me.id);
        me.fenceId = f.id;
        server.socket.push(me.id, 14, f.id);
        return ok(fenceJson(f));
    }

    private JsonObject joinFence(Store.Member me, Map<String, String> p) {
        Store.Fence f = st.fenceByCode(String.valueOf(p.get("code")));
        if (f == null) return err(1035, "no fence has this code");
        if (me.fenceId != null) return err(1033, "already in a fence");
        f.memberIds.add(me.id);
        me.fenceId = f.id;
        server.socket.push(me.id, 14, f.id);
        others(f, me, 11);
        return ok(fenceJson(f));
    }

    private JsonObject resetCode(Store.Member me) {
        Store.Fence f = me.fenceId == null ? null : st.fences.get(me.fenceId);
        if (f == null) return err(1034, "not in a fence");
        if (!f.ownerId.equals(me.id)) return err(1036, "only the fence owner can do this");
        String old = f.code;
        do {
            f.code = String.format("%04d", random.nextInt(10000));
        } while (f.code.equals(old) || st.fenceByCode(f.code) != f);
        others(f, me, 13);
        return ok(fenceJson(f));
    }

    /** A member leaves (12 to the others); when the owner leaves the fence ends for all (13). */
    private JsonObject quitFence(Store.Member me) {
        Store.Fence f = me.fenceId == null ? null : st.fences.get(me.fenceId);
        if (f == null) return err(1034, "not in a fence");
        if (f.ownerId.equals(me.id)) {
            others(f, me, 13);
            for (String id : f.memberIds) st.members.get(id).fenceId = null;
            st.fences.remove(f.id);
        } else {
            f.memberIds.remove(me.id);
            me.fenceId = null;
            others(f, me, 12);
        }
        return ok(null);
    }

    private void others(Store.Fence f, Store.Member me, int type) {
        for (String id : f.memberIds) if (!id.equals(me.id)) server.socket.push(id, type, f.id);
    }

    private JsonObject fenceState(Store.Member me) {
        Store.Fence f = st.fences.get(me.fenceId);
        JsonArray people = new JsonArray();
        for (String id : f.memberIds) people.add(fenceMember(st.members.get(id), f));
        JsonObject o = obj("fenceId", f.id, "memberId", me.id, "fenceRange", f.range, "jionCode", f.code, "name", f.name,
                "type", f.type);
        o.add("array", people);
        o.add("fence", fenceJson(f));
        return o;
    }

    /** The members of the fence whose watches have a position. */
    private JsonObject fencePositions(Store.Member me, Map<String, String> p) {
        Store.Fence f = st.fences.get(String.valueOf(p.get("fenceID")));
        if (f == null || !f.memberIds.contains(me.id)) return err(1034, "not in this fence");
        JsonArray a = new JsonArray();
        for (String id : f.memberIds) {
            Store.Member m = st.members.get(id);
            StandInWatch w = st.watchOf(m);
            if (w != null && w.lat != null) a.add(fenceMember(m, f));
        }
        return ok(a);
    }

    private JsonObject fenceMember(Store.Member m, Store.Fence f) {
        StandInWatch w = st.watchOf(m);
        boolean pos = w != null && w.lat != null;
        return obj("userID", m.id, "memberId", m.id, "fenceId", f.id, "username", m.nickName, "headPortrait", m.photo,
                "avatar", m.photo, "gender", m.gender, "skill", skillName(m), "latitude", pos ? w.lat : 0.0,
                "longitude", pos ? w.lng : 0.0);
    }

    private static JsonObject fenceJson(Store.Fence f) {
        return obj("id", f.id, "fenceId", f.id, "name", f.name, "type", f.type, "fenceRange", f.range, "jionCode", f.code,
                "memberId", f.ownerId, "latitude", f.lat, "longitude", f.lng, "status", "1", "poeple", f.memberIds.size());
    }

    /** A member reports crossing the fence line; the other members get a type 3 message. */
    private JsonObject crossing(Store.Member me, Map<String, String> p) {
        Store.Fence f = st.fences.get(String.valueOf(p.get("fenceID")));
        if (f == null || !f.memberIds.contains(me.id)) return err(1034, "not in this fence");
        long now = System.currentTimeMillis();
        for (Store.Crossing c : f.crossings)
            if (c.memberId.equals(me.id) && now - c.time < 60000) return err(1062, "crossing already reported");
        Store.Crossing c = new Store.Crossing();
        c.memberId = me.id;
        c.title = or(p.get("title"), me.nickName);
        c.time = now;
        c.createDate = StandInServer.stamp(now);
        f.crossings.add(c);
        for (String id : f.memberIds) if (!id.equals(me.id)) notify(st.members.get(id), me, 3, c.title, null);
        return ok(null);
    }

    private JsonObject crossings(Store.Member me, Map<String, String> p) {
        Store.Fence f = st.fences.get(String.valueOf(p.get("id")));
        if (f == null || !f.memberIds.contains(me.id)) return err(1034, "not in this fence");
        int offset = Math.max(0, num(p.get("offset"), 0)), size = Math.max(1, num(p.get("pageSize"), 15));
        List<Store.Crossing> all = new ArrayList<>(f.crossings);
        all.sort(Comparator.comparingLong((Store.Crossing c) -> c.time).reversed());
        JsonArray a = new JsonArray();
        for (int i = offset; i < Math.min(all.size(), offset + size); i++) {
            Store.Crossing c = all.get(i);
            Store.Member m = st.members.get(c.memberId);
            a.add(obj("title", c.title, "photo", m.photo, "createDate", c.createDate, "fenceId", f.id,
                    "username", m.nickName, "memberID", m.id));
        }
        return ok(a);
    }

    // ---- tourpals and invitations

    private JsonObject tourpals(Store.Member me, Map<String, String> p) {
        double lat = dbl(p.get("lat")), lng = dbl(p.get("lng"));
        String gender = p.get("gender");
        List<Object[]> near = new ArrayList<>();
        for (Store.Member m : st.members.values()) {
            StandInWatch w = st.watchOf(m);
            if (m == me || w == null || w.lat == null) continue;
            if (!blank(gender) && !gender.equals(String.valueOf(m.gender))) continue;
            double km = metres(lat, lng, w.lat, w.lng) / 1000;
            if (km <= st.tourpalKm) near.add(new Object[]{km, m, w});
        }
        near.sort(Comparator.comparingDouble(o -> (Double) o[0]));
        JsonArray a = new JsonArray();
        for (Object[] o : near) {
            Store.Member m = (Store.Member) o[1];
            StandInWatch w = (StandInWatch) o[2];
            a.add(obj("userID", m.id, "username", m.nickName, "gender", String.valueOf(m.gender), "photos", m.photo,
                    "skills", skillName(m), "range", String.format(java.util.Locale.ROOT, "%.2f", (Double) o[0]),
                    "lat", String.valueOf(w.lat), "lng", String.valueOf(w.lng)));
        }
        return ok(a);
    }

    private JsonObject invite(Store.Member me, Map<String, String> p) {
        Store.Member to = st.members.get(String.valueOf(p.get("recipientsID")));
        if (to == null || to == me) return err(1003, "recipient not found");
        Store.Msg m = notify(to, me, 1, or(p.get("message"), me.nickName), p.containsKey("distance") ? dbl(p.get("distance")) : null);
        return ok(msgJson(m));
    }

    private JsonObject replyInvite(Store.Member me, Map<String, String> p) {
        Store.Msg asked = null;
        for (Store.Msg m : st.messages)
            if (m.msgType == 1 && m.messageID.equals(p.get("messageID")) && m.recipientsID.equals(me.id)) asked = m;
        if (asked == null) return err(1040, "invitation not found");
        if ("1".equals(asked.isAccept)) return err(1041, "invitation already answered");
        asked.isAccept = "1";
        asked.isagree = num(p.get("isagree"), 0);
        Store.Msg reply = notify(st.members.get(asked.senderID), me, 2, or(p.get("message"), me.nickName), asked.isagree,
                p.get("longitude"), p.get("latitude"), null);
        return ok(msgJson(reply));
    }

    /** Stores a message and sends it as a push notification (msgType 1 invitation, 2 reply, 3 crossing, 4 reminders synced). */
    Store.Msg notify(Store.Member to, Store.Member from, int type, String text, Double distance) {
        StandInWatch w = from == null ? null : st.watchOf(from);
        boolean pos = w != null && w.lat != null;
        return notify(to, from, type, text, 0, pos ? String.valueOf(w.lng) : null, pos ? String.valueOf(w.lat) : null, distance);
    }

    private Store.Msg notify(Store.Member to, Store.Member from, int type, String text, int agree, String lng, String lat, Double distance) {
        Store.Msg m = new Store.Msg();
        m.messageID = st.next();
        m.senderID = from == null ? "0" : from.id;
        m.senderName = from == null ? "" : from.nickName;
        m.senderPhoto = from == null ? "" : from.photo;
        m.recipientsID = to.id;
        m.recipientsName = to.nickName;
        m.recipientsPhoto = to.photo;
        m.message = text;
        m.msgType = type;
        m.isagree = agree;
        m.longitude = lng;
        m.latitude = lat;
        m.distance = distance;
        m.createDate = StandInServer.now();
        st.messages.add(m);
        server.push(to.id, msgJson(m).toString());
        return m;
    }

    private static JsonObject msgJson(Store.Msg m) {
        return obj("messageID", m.messageID, "senderID", m.senderID, "recipientsID", m.recipientsID, "message", m.message,
                "longitude", m.longitude, "latitude", m.latitude, "distance", m.distance, "msgType", m.msgType,
                "senderName", m.senderName, "recipientsName", m.recipientsName, "isagree", m.isagree,
                "isAccept", m.isAccept, "status", m.status, "createDate", m.createDate, "senderPhoto", m.senderPhoto,
                "recipientsPhoto", m.recipientsPhoto);
    }

    // ---- routes

    private JsonObject routes(Store.Member me) {
        JsonArray a = new JsonArray();
        for (int i = me.routes.size() - 1; i >= 0; i--) {
            Store.Route r = me.routes.get(i);
            Store.Point first = r.points.isEmpty() ? null : r.points.get(0);
            Store.Point last = r.points.isEmpty() ? null : r.points.get(r.points.size() - 1);
            a.add(obj("id", r.id, "memberId", r.memberId, "status", r.status, "startPointName", r.startPointName,
                    "endPointName", r.endPointName, "startTime", r.startTime, "endTime", r.endTime, "createDate", r.createDate,
                    "isNewRecord", "false", "startLatlng", first == null ? null : first.lat + "," + first.lng,
                    "endLatlng", last == null ? null : last.lat + "," + last.lng));
        }
        return ok(a);
    }

    private JsonObject deleteRoutes(Store.Member me, Map<String, String> p) {
        List<String> ids = Arrays.asList(String.valueOf(p.get("lineID")).split(","));
        int before = me.routes.size();
        me.routes.removeIf(r -> ids.contains(r.id));
        if (me.routes.size() == before) return err(1050, "route not found");
        for (StandInWatch w : st.watches.values())
            if (w.openRoute != null && ids.contains(w.openRoute.id)) w.openRoute = null;
        return ok(null);
    }

    private JsonObject nameRoutePoint(Store.Member me, Map<String, String> p) {
        Store.Route r = route(me, p.get("lineID"));
        if (r == null) return err(1050, "route not found");
        String type = String.valueOf(p.get("type")), name = or(p.get("location"), "-");
        if (type.equals("start")) r.startPointName = name;
        else if (type.equals("end")) r.endPointName = name;
        else return err(1001, "type is start or end");
        return ok(null);
    }

    private JsonObject routePoints(Store.Member me, Map<String, String> p) {
        Store.Route r = route(me, p.get("lineId"));
        if (r == null) return err(1050, "route not found");
        JsonArray a = new JsonArray();
        for (Store.Point pt : r.points) {
            a.add(obj("id", pt.id, "lineId", r.id, "memberId", r.memberId, "name", "", "type", pt.type,
                    "longitudeLatitude", pt.lat + "," + pt.lng, "createDate", pt.createDate, "step", pt.step,
                    "calories", pt.calories, "distance", pt.distance, "altitude", pt.altitude, "temperature", pt.temperature,
                    "uv", pt.uv, "airPressure", pt.airPressure));
        }
        return ok(a);
    }

    private JsonObject trackStatus(Store.Member me) {
        StandInWatch w = st.watchOf(me);
        if (w == null) return err(1066, "no watch bound");
        return ok(new JsonPrimitive(w.openRoute == null ? "" : w.openRoute.id));
    }

    private static Store.Route route(Store.Member me, String id) {
        for (Store.Route r : me.routes) if (r.id.equals(id)) return r;
        return null;
    }

    // ---- the watch over HTTP: /watch/IMEI/ACTION?params

    JsonObject watchPath(String rest, Map<String, String> p) {
        String[] parts = rest.split("/", 2);
        if (parts.length < 2) return null;
        StandInWatch w = server.watch(parts[0]);
        long time = p.containsKey("time") ? Long.parseLong(p.get("time")) : System.currentTimeMillis();
        try {
            switch (parts[1]) {
                case "online": w.online(); break;
                case "offline": w.offline(); break;
                case "autoanswer": w.autoAnswer(!"false".equals(p.get("on"))); break;
                case "position": w.position(dbl(p.get("lat")), dbl(p.get("lng"))); break;
                case "locationfailed": w.locationFailed(); break;
                case "steps":
                    int n = num(p.get("steps"), 0);
                    w.steps(time, n, p.containsKey("kcal") ? dbl(p.get("kcal")) : n * 0.04, p.containsKey("km") ? dbl(p.get("km")) : n * 0.0007);
                    break;
                case "heartrate": w.heartRate(time, num(p.get("bpm"), 0)); break;
                case "set": w.set(String.valueOf(p.get("field")), p.get("value")); break;
                case "route/start": return ok(new JsonPrimitive(w.startRoute()));
                case "route/point":
                    w.routePoint(dbl(p.get("lat")), dbl(p.get("lng")), or(p.get("type"), "2"), num(p.get("step"), 0),
                            (float) dbl(p.get("calories")), (float) dbl(p.get("altitude")), (float) dbl(p.get("temperature")),
                            (float) dbl(p.get("uv")), (float) dbl(p.get("airPressure")));
                    break;
                case "route/end": w.endRoute(); break;
                case "accept": w.acceptBind(); break;
                case "refuse": w.refuseBind(); break;
                case "decline": w.decline(); break;
                case "received":
                    JsonArray a = new JsonArray();
                    w.received().forEach(a::add);
                    return ok(a);
                default: return null;
            }
        } catch (IllegalStateException e) {
            return err(1066, e.getMessage());
        }
        return ok(obj("imei", w.imei, "online", w.isOnline(), "memberId", w.memberId()));
    }

    // ---- shapes and helpers

    private JsonObject member(Store.Member m, boolean withToken) {
        StandInWatch w = st.watchOf(m);
        boolean pos = w != null && w.lat != null;
        JsonObject o = obj("id", m.id, "email", m.email, "nickName", m.nickName, "gender", m.gender, "photo", m.photo,
                "skill", skillName(m), "skillId", m.skillId, "height", m.height, "weight", m.weight, "birthday", m.birthday,
                "target", m.target, "language", m.language, "phone", m.phone, "trueid", m.trueid, "watchImei", m.imei,
                "latitude", pos ? w.lat : null, "longitude", pos ? w.lng : null);
        if (withToken) o.addProperty("token", m.token);
        return o;
    }

    private String skillName(Store.Member m) {
        return st.skills.getOrDefault(m.skillId, "");
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "yyyy-MM-dd" or "yyyy-MM-dd HH:mm[:ss]" as a local date-time; null when blank or unreadable. */
    private static LocalDateTime when(String s) {
        if (blank(s)) return null;
        s = s.trim();
        try {
            if (s.length() <= 10) return LocalDate.parse(s).atStartOfDay();
            return LocalDateTime.parse(s.length() == 16 ? s + ":00" : s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static long ms(LocalDateTime t) {
        return t.atZone(LOCAL).toInstant().toEpochMilli();
    }

    private static long dayStart(LocalDate d) {
        return ms(d.atStartOfDay());
    }

    static JsonObject ok(JsonElement data) {
        JsonObject o = obj("status", 0, "msg", "success");
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject err(int status, String msg) {
        return obj("status", status, "msg", msg);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], value(kv[i + 1]));
        return o;
    }

    private static JsonElement value(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String or(String s, String fallback) {
        return blank(s) ? fallback : s;
    }

    private static int num(String s, int fallback) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static double dbl(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
