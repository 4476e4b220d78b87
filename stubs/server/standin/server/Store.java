// Stands in for the app's own server: the in-memory state it keeps (members, tokens, watches,
// fences, messages, readings, routes), shared by the HTTP paths, the WebSocket and the watch.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {

    static final class Member {
        String id, email, password, trueid, nickName = "", phone = "", photo = "", skillId = "";
        String height = "0", weight = "0", birthday, target = "0", language = "", androidApns = "", iosApns = "";
        String phoneModel = "", phoneOs = "", phoneOsVersion = "";
        int gender = 1;
        String token;          // the one valid token; a new login replaces it
        String imei;           // bound watch, or null
        String fenceId;        // fence joined, or null
        String dial;           // watch face image path under /images/
        final List<Contact> contacts = new ArrayList<>();
        final List<Reminder> reminders = new ArrayList<>();
        final List<Route> routes = new ArrayList<>();
        final List<long[]> steps = new ArrayList<>();      // {time ms, steps, kcal*1000, metres}
        final List<long[]> heart = new ArrayList<>();      // {time ms, bpm}
    }

    static final class Contact {
        String id, name = "", phone = "", countryCode = "", country = "", contactEmail = "";
        String email = "";          // the member account linked when authorised
        String contactPhoto;        // that member's photo once linked
        String code;                // the authorisation code mailed to contactEmail
        int authorized;
    }

    static final class Reminder {
        String id, content, remindDate, synchronize = "0";
    }

    static final class Route {
        String id, memberId, imei, status = "1", startPointName = "-", endPointName = "-", startTime, endTime, createDate;
        final List<Point> points = new ArrayList<>();
    }

    static final class Point {
        String id, type, createDate;
        double lat, lng;
        int step;
        float calories, distance, altitude, temperature, uv, airPressure;
    }

    static final class Fence {
        String id, name, code, ownerId, createDate;
        int type;
        String range;
        double lat, lng;
        final List<String> memberIds = new ArrayList<>();
        final List<Crossing> crossings = new ArrayList<>();
    }

    static final class Crossing {
        String memberId, title, createDate;
        long time;
    }

    static final class Msg {
        String messageID, senderID, recipientsID, message, longitude, latitude, senderName, recipientsName;
        String senderPhoto, recipientsPhoto, isAccept = "0", createDate, status = "0";
        Double distance;
        int msgType, isagree;
    }

    final Map<String, Member> members = new LinkedHashMap<>();
    final Map<String, String> tokens = new LinkedHashMap<>();        // token -> member id
    final Map<String, String> oldTokens = new LinkedHashMap<>();     // token replaced by a login elsewhere -> member id
    final Map<String, StandInWatch> watches = new LinkedHashMap<>(); // imei -> watch
    final Map<String, Fence> fences = new LinkedHashMap<>();
    final List<Msg> messages = new ArrayList<>();
    final Map<String, String> codes = new LinkedHashMap<>();         // email -> mailed verification code
    final List<String> verified = new ArrayList<>();                 // emails whose code was checked
    final Map<String, byte[]> images = new LinkedHashMap<>();        // path under /images/ -> bytes
    final Map<String, String> skills = new LinkedHashMap<>();        // skill id -> name
    String radiusOptions = "100,200,500,1000,2000";
    double tourpalKm = 10;
    private int seq = 100;

    Store() {
        String[] names = {"Hiking", "Climbing", "Cycling", "Running", "Camping", "Photography", "Swimming", "Skiing"};
        for (String n : names) skills.put(next(), n);
    }

    String next() {
        return String.valueOf(++seq);
    }

    Member memberByToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : members.get(id);
    }

    Member memberByEmail(String email) {
        for (Member m : members.values()) if (m.email != null && m.email.equalsIgnoreCase(email)) return m;
        return null;
    }

    Member memberByTrueid(String trueid) {
        for (Member m : members.values()) if (trueid != null && trueid.equals(m.trueid)) return m;
        return null;
    }

    StandInWatch watchOf(Member m) {
        return m == null || m.imei == null ? null : watches.get(m.imei);
    }

    Member owner(StandInWatch w) {
        for (Member m : members.values()) if (w.imei.equals(m.imei)) return m;
        return null;
    }

    Fence fenceByCode(String code) {
        for (Fence f : fences.values()) if (f.code.equals(code)) return f;
        return null;
    }

    /** Gives the member a new token; the one it replaces is remembered as logged in elsewhere. */
    String issueToken(Member m) {
        if (m.token != null) {
            tokens.remove(m.token);
            oldTokens.put(m.token, m.id);
        }
        m.token = java.util.UUID.randomUUID().toString().replace("-", "");
        tokens.put(m.token, m.id);
        return m.token;
    }
}
