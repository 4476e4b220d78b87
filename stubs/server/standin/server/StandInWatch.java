// Stands in for the watch: what it reports to the app's server (coming online with its IMEI, position,
// steps, heart rate, route points, sensor values, answers to bind and locate requests) and what the
// server sends it (received()). With autoAnswer on (the default) it accepts bind requests and answers
// a locate request with its last position, a moment after the request, as the device would.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInWatch {

    public final String imei;
    private final StandInServer server;
    private final Store store;
    boolean online, autoAnswer = true;
    Double lat, lng;
    Integer lastBpm;
    String updateFrequency = "1";
    final Map<String, Object> sensors = new LinkedHashMap<>();
    private final List<String> locateFor = new ArrayList<>();
    private String bindFor;
    Store.Route openRoute;
    private final List<String> received = new ArrayList<>();

    StandInWatch(StandInServer server, String imei) {
        this.server = server;
        this.store = server.store;
        this.imei = imei;
    }

    /** The watch connects to the server; reminders and the dial still waiting for it are delivered. */
    public StandInWatch online() {
        synchronized (store) {
            online = true;
            Store.Member m = store.owner(this);
            if (m != null) {
                boolean synced = false;
                for (Store.Reminder r : m.reminders) synced |= deliver(r);
                if (m.dial != null) received.add("dial " + m.dial);
                if (synced) server.api.notify(m, null, 4, "reminders synchronised to the watch", null);
            }
        }
        return this;
    }

    public StandInWatch offline() {
        synchronized (store) {
            online = false;
        }
        return this;
    }

    public boolean isOnline() {
        synchronized (store) {
            return online;
        }
    }

    /** Whether the watch answers bind and locate requests by itself (default true). */
    public StandInWatch autoAnswer(boolean on) {
        synchronized (store) {
            autoAnswer = on;
        }
        return this;
    }

    /** The member this watch is bound to, or null. */
    public String memberId() {
        synchronized (store) {
            Store.Member m = store.owner(this);
            return m == null ? null : m.id;
        }
    }

    /** What the server has sent to the watch: "bind MEMBER", "locate", "reminder ID DATE CONTENT", "dial PATH", "unbound". */
    public List<String> received() {
        synchronized (store) {
            return new ArrayList<>(received);
        }
    }

    /** A position fix; members waiting after tourpal/callWatch get WebSocket type 20. */
    public StandInWatch position(double latitude, double longitude) {
        synchronized (store) {
            lat = latitude;
            lng = longitude;
            for (String id : locateFor) server.socket.push(id, 20, latitude + "," + longitude);
            locateFor.clear();
        }
        return this;
    }

    /** The watch could not get a fix; members waiting after tourpal/callWatch get type 21. */
    public StandInWatch locationFailed() {
        synchronized (store) {
            for (String id : locateFor) server.socket.push(id, 21, "location failed");
            locateFor.clear();
        }
        return this;
    }

    /** Steps counted now, with calories and distance worked out from them (0.04 kcal and 0.7 m a step). */
    public StandInWatch steps(int steps) {
        return steps(System.currentTimeMillis(), steps, steps * 0.04, steps * 0.0007);
    }

    /** Steps counted at a time (epoch ms), with the kcal and km the watch measured for them. */
    public StandInWatch steps(long time, int steps, double kcal, double km) {
        synchronized (store) {
            Store.Member m = bound();
            m.steps.add(new long[]{time, steps, Math.round(kcal * 1000), Math.round(km * 1000)});
        }
        return this;
    }

    public StandInWatch heartRate(int bpm) {
        return heartRate(System.currentTimeMillis(), bpm);
    }

    /** A heart rate reading at a time (epoch ms). */
    public StandInWatch heartRate(long time, int bpm) {
        synchronized (store) {
            Store.Member m = bound();
            m.heart.add(new long[]{time, bpm});
            lastBpm = bpm;
        }
        return this;
    }

    /** A sensor value shown in the watch info: altitude, pressure, temperature, ultravioletRays, speed, Compass, updateFrequency (minutes). */
    public StandInWatch set(String field, Object value) {
        synchronized (store) {
            if (field.equals("updateFrequency")) updateFrequency = String.valueOf(value);
            else sensors.put(field, value);
        }
        return this;
    }

    /** Starts a tracked route (the live track of line/check_track_status); returns its id. */
    public String startRoute() {
        synchronized (store) {
            Store.Member m = bound();
            if (openRoute != null) endRoute();
            Store.Route r = new Store.Route();
            r.id = store.next();
            r.memberId = m.id;
            r.imei = imei;
            r.startTime = r.createDate = StandInServer.now();
            m.routes.add(r);
            openRoute = r;
            return r.id;
        }
    }

    /** A route point of type "0" (start), "1" (marked) or "2".."4"; starts a route when none is open. */
    public StandInWatch routePoint(double latitude, double longitude, String type) {
        return routePoint(latitude, longitude, type, 0, 0, 0, 0, 0, 0);
    }

    /** A route point with the watch's readings there; the member gets WebSocket type 23. */
    public StandInWatch routePoint(double latitude, double longitude, String type, int step, float calories,
                                   float altitude, float temperature, float uv, float airPressure) {
        synchronized (store) {
            if (openRoute == null) startRoute();
            Store.Point p = new Store.Point();
            p.id = store.next();
            p.type = type;
            p.lat = latitude;
            p.lng = longitude;
            p.step = step;
            p.calories = calories;
            p.altitude = altitude;
            p.temperature = temperature;
            p.uv = uv;
            p.airPressure = airPressure;
            p.createDate = StandInServer.now();
            List<Store.Point> pts = openRoute.points;
            Store.Point prev = pts.isEmpty() ? null : pts.get(pts.size() - 1);
            p.distance = prev == null ? 0 : prev.distance + (float) (Api.metres(prev.lat, prev.lng, latitude, longitude) / 1000);
            pts.add(p);
            position(latitude, longitude);
            server.socket.push(openRoute.memberId, 23, openRoute.id);
        }
        return this;
    }

    public StandInWatch endRoute() {
        synchronized (store) {
            if (openRoute != null) {
                openRoute.status = "0";
                openRoute.endTime = StandInServer.now();
                openRoute = null;
            }
        }
        return this;
    }

    /** Accepts the pending bind request: the member gets WebSocket type 1. */
    public StandInWatch acceptBind() {
        synchronized (store) {
            Store.Member m = bindFor == null ? null : store.members.get(bindFor);
            bindFor = null;
            if (m != null) {
                server.api.bind(m, this);
                server.socket.push(m.id, 1, imei);
            }
        }
        return this;
    }

    /** Refuses the pending bind request: the member gets WebSocket type 3. */
    public StandInWatch refuseBind() {
        synchronized (store) {
            if (bindFor != null) server.socket.push(bindFor, 3, imei);
            bindFor = null;
        }
        return this;
    }

    /** The watch declines a request from its member, keeping its binding: the member gets WebSocket type 16. */
    public StandInWatch decline() {
        synchronized (store) {
            Store.Member m = store.owner(this);
            if (m != null) server.socket.push(m.id, 16, imei);
        }
        return this;
    }

    // Requests from the server (called with the store lock held).

    void requestBind(Store.Member m) {
        bindFor = m.id;
        received.add("bind " + m.id);
        if (autoAnswer) server.later(this::acceptBind);
    }

    void requestLocate(Store.Member m) {
        if (!locateFor.contains(m.id)) locateFor.add(m.id);
        received.add("locate");
        if (autoAnswer) server.later(() -> {
            synchronized (store) {
                if (lat != null) position(lat, lng);
                else locationFailed();
            }
        });
    }

    /** Sends a reminder when online; returns whether it was newly synchronised. */
    boolean deliver(Store.Reminder r) {
        if (!online || "1".equals(r.synchronize)) return false;
        received.add("reminder " + r.id + " " + r.remindDate + " " + r.content);
        r.synchronize = "1";
        return true;
    }

    void sent(String what) {
        if (online) received.add(what);
    }

    private Store.Member bound() {
        Store.Member m = store.owner(this);
        if (m == null) throw new IllegalStateException("watch " + imei + " is not bound to a member");
        return m;
    }
}
