/*
 * Manages one shared WebSocket connection to ServerConfig.websocketUrl. connect builds the URL
 * from the device language and stored token, starts an asynchronous TLS connection, and once
 * connected sends a messageType 5 message with token and id. Each incoming text is parsed as
 * WebSocketData, and each handled messageType becomes a named broadcast through the given
 * activity, except type 17, which opens a dialog. scheduleReconnect polls every 10 seconds and
 * calls connect again when no socket is open; sendMessage writes to whichever socket connect
 * stored last. The socket and dialog are static and shared by every caller.
 */
package com.zalderen.truewear.helper;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketState;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.zalderen.truewear.R;
import com.zalderen.truewear.SApplication;
import com.zalderen.truewear.ServerConfig;
import com.zalderen.truewear.dialog.LoadingDialog;
import com.zalderen.truewear.dialog.PromptDialog;
import com.zalderen.truewear.entity.WebSocketData;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {
    private static WebSocketManager instance;
    /**
     * Replaced on each connect, so sendMessage and the reconnect check act on the most recently
     * created socket, even while it is still connecting.
     */
    private static WebSocket webSocket;
    private static boolean connecting = false;
    /**
     * Every connect call with a dialog overwrites this, and each listener callback dismisses
     * whatever dialog is stored at that moment.
     */
    public static LoadingDialog loadingDialog;
    /**
     * Each scheduleReconnect call creates a new executor and assigns it here.
     */
    private ScheduledExecutorService scheduler;

    public static WebSocketManager getInstance() {
        if(instance==null) {
            instance = new WebSocketManager();
        }
        return instance;
    }

    /**
     * If getInstance throws, the trace is printed and null is returned; if only init throws, the
     * context that was created is returned uninitialised.
     */
    public static SSLContext createSslContext() {
        SSLContext sc = null ;
        try {
            sc = SSLContext.getInstance("TLS") ;
            // null trust managers: the platform's default certificate validation is used
            sc.init(null, null, new SecureRandom()) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sc ;
    }

    /**
     * The loading dialog is shown only when showDialog is set and activity is non-null. A
     * failure to show it is printed, and the connection attempt still goes ahead.
     */
    public WebSocket connect(Activity activity, boolean showDialog) {
        if(showDialog && activity != null) {
            try {
                loadingDialog = LoadingDialog.createDialog(activity);
                loadingDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        try {
            //获取语言
            String languageType = Locale.getDefault().getLanguage();
            String token = (String) PreferenceUtils.getPreference(SApplication.appContext,"token","");
            // The language and token are appended as they are, with no URL encoding, e.g. "en" and
            // "abc" give websocketUrl + "?language=en&token=abc"; the token is read through the
            // application context, not the activity.
            String webSocketUrl = ServerConfig.websocketUrl + "?language=" + languageType + "&token=" + token;
            SSLContext sslContext = createSslContext();
            // Only onTextMessage's null check goes through this weak reference; the switch cases
            // below still call methods on the activity parameter directly.
            final WeakReference<Activity> activityRef = new WeakReference<>(activity);

            // Sets a 50-second connection timeout, registers the listener, pings and pongs every
            // 20 seconds, requests permessage-deflate and connects on a background thread, so
            // connect returns at once with a socket that is not yet open.
            webSocket = new WebSocketFactory().setSSLContext(sslContext)
                    .setConnectionTimeout(50000)
                    .createSocket(webSocketUrl)
                    .addListener(new WebSocketAdapter() {
                        // Only logs and hides the dialog; a later attempt comes only from
                        // scheduleReconnect's polling, if it was started.
                        @Override
                        public void onConnectError(WebSocket websocket, WebSocketException exception) {
                            Logger.debug(" >>>>>>>>>> exception: " + exception.getMessage());
                            if(loadingDialog!=null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }

                        // The message is handled only while the weakly held activity is still
                        // reachable; the dialog is dismissed after every message either way.
                        @Override
                        public void onTextMessage(WebSocket websocket, String text) {
                            Logger.debug("========================" + text);
                            Gson gson = new Gson();
                            Activity thisActivity = activityRef.get();
                            if (thisActivity != null) {
                                try {
                                    // Text that fails to parse, or a messageType with no case,
                                    // sends nothing; the exception is dropped by the empty catch
                                    // below.
                                    WebSocketData bean = gson.fromJson(text, WebSocketData.class);
                                    Logger.debug(" --->>>>>>>>>> " + bean.getMessageType());
                                    // Each handled type maps to one intent action, e.g.
                                    // messageType 2 sends "WEBSOCKET_START_TWO"; types 11, 12 and
                                    // 13 all send the same "UPDATE_FENCE_PEOPLE" action.
                                    switch (bean.getMessageType()){
                                        case 0:
                                            Intent intent0 = new Intent("WEBSOCKET_START_ZERO");
                                            activity.sendBroadcast(intent0);
                                            break;
                                        case 1:
                                            Intent intent1 = new Intent("BINDWTCHSUCCESS");
                                            activity.sendBroadcast(intent1);
                                            break;
                                        case 2:
                                            Intent intent2 = new Intent("WEBSOCKET_START_TWO");
                                            activity.sendBroadcast(intent2);
                                            break;
                                        case 3:
                                            Intent intent3 = new Intent("WEBSOCKET_START_THREE");
                                            activity.sendBroadcast(intent3);
                                            break;
                                        case 11:
                                            Intent intent11 = new Intent("UPDATE_FENCE_PEOPLE");
                                            activity.sendBroadcast(intent11);
                                            break;
                                        case 12:
                                            Intent intent12 = new Intent("UPDATE_FENCE_PEOPLE");
                                            activity.sendBroadcast(intent12);
                                            break;
                                        case 13:
                                            Intent intent13 = new Intent("UPDATE_FENCE_PEOPLE");
                                            activity.sendBroadcast(intent13);
                                            break;
                                        case 14:
                                            // a set flag swallows this one message and is reset
                                            if (ServerConfig.fenceCreating == true) {
                                                ServerConfig.fenceCreating = false;
                                            } else {
                                                Intent intent14 = new Intent("JOINED_FENCE");
                                                activity.sendBroadcast(intent14);
                                            }
                                            break;
                                        case 16:
                                            Intent intent16 = new Intent("WEBSOCKET_START_SIXTEEN");
                                            activity.sendBroadcast(intent16);
                                            break;
                                        case 17:
                                            // Type 17 sends no broadcast; it builds a prompt
                                            // dialog and passes it to SessionExpiredDialog, on the
                                            // main thread (a dialog cannot be built on the socket's).
                                            activity.runOnUiThread(() -> {
                                            PromptDialog promptDialog = new PromptDialog(activity, R.style.dialog_style);
                                            new SessionExpiredDialog(activity, promptDialog);
                                            });
                                            break;
                                        case 20:
                                            Logger.debug("-----------------接收到手表发送的websocket信息");
                                            Intent intent20 = new Intent("UPDATA_GPS");
                                            activity.sendBroadcast(intent20);
                                            break;
                                        case 21:
                                            Logger.debug("-----------------手表获取位置失败");
                                            Intent intent21 = new Intent("WEBSOCKET_START_TWENTY_ONE");
                                            activity.sendBroadcast(intent21);
                                            break;
                                        case 23:
                                            Logger.debug("-----------------提示实时轨迹更新轨迹");
                                            Intent intent23 = new Intent("REAL_TIME_ROULTE");
                                            activity.sendBroadcast(intent23);
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Runs after every message, handled or not, so any message arriving
                            // after connect also closes a dialog still showing.
                            if(loadingDialog!=null && loadingDialog.isShowing())
                                loadingDialog.dismiss();
                        }

                        // On OPEN this sends the same messageType 5 message as onConnected, so a
                        // successful connection sends it from both callbacks; the CLOSED branch
                        // does nothing.
                        @Override
                        public void onStateChanged(WebSocket websocket, WebSocketState state) throws JSONException {
                            Logger.debug(" >>>>>>>>>> onChanged: " + state);
                            if (state == WebSocketState.CLOSED) {
                            }
                            if (state == WebSocketState.OPEN) {
                                Logger.debug(" >>>>>>>>>> onChanged: 服务器连接成功");
                                // Three keys: messageType 5, token, and content holding the stored
                                // id preference, both read through the activity with "" as
                                // default.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("messageType", 5);
                                jsonObject.put("token", PreferenceUtils.getPreference(activity, "token", ""));
                                jsonObject.put("content", PreferenceUtils.getPreference(activity, "id", ""));
                                // Goes through the singleton, which writes to the static webSocket
                                // field, the socket most recently created by connect and not
                                // necessarily the one whose callback fired.
                                WebSocketManager.getInstance().sendMessage(jsonObject.toString());
                                Logger.debug("------------成功发送websocket--------");
                            }
                        }

                        // Sends the same messageType 5 message and dismisses the dialog without
                        // the isShowing check the other callbacks use.
                        @Override
                        public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws JSONException {
                            Logger.debug(" >>>>>>>>>> connecd.");
                            Logger.debug("服务器连接成功");

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("messageType", 5);
                            jsonObject.put("token", PreferenceUtils.getPreference(activity, "token", ""));
                            jsonObject.put("content", PreferenceUtils.getPreference(activity, "id", ""));
                            WebSocketManager.getInstance().sendMessage(jsonObject.toString());
                            Logger.debug("------------成功发送websocket--------");
                            if(loadingDialog!=null)
                                loadingDialog.dismiss();
                        }
                    })
                    .setPingInterval(20000L)
                    .setPongInterval(20000L)
                    .addExtension("permessage-deflate")
                    .connectAsynchronously();
        } catch (IOException e) {
            // createSocket can throw IOException; webSocket is then left unassigned, so the method
            // returns its earlier value, null or an older socket.
            e.printStackTrace();
            if(loadingDialog!=null)
                loadingDialog.dismiss();
        }
        return webSocket;
    }

    /**
     * Runs the check at once and then every 10 seconds on its own single thread; every call starts
     * another executor and loop, in addition to any started earlier.
     */
    public void scheduleReconnect(final Activity activity) {
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(() -> {
            // Reconnects without a dialog when there is no socket or when webSocket.isOpen() returns
            // false.
            if (webSocket == null) {
                // connect runs here on the scheduler thread without a dialog; as it connects
                // asynchronously, a socket not yet open 10 seconds later gets connect called again
                // on the next tick.
                connect(activity,false);
                Logger.debug("--------websocket正在重连");
            }
            if (webSocket != null && !webSocket.isOpen()) {
                connect(activity,false);
                Logger.debug("--------websocket正在重连");
            }
            if (webSocket != null && webSocket.isOpen()) {
                Logger.debug("--------websocket已经连接");
            }
        }, 0, 10000,TimeUnit.MILLISECONDS);
    }

    /**
     * Only a null webSocket is checked. Any non-null one receives the text through webSocket.sendText;
     * otherwise a toast is shown.
     */
    public void sendMessage(String message) {
        Logger.debug(" send the text: " + message);
        Logger.debug(" the websockt status is: " + webSocket);
        if (webSocket != null) {
            webSocket.sendText(message);
        } else {
            // webSocket is only ever assigned in connect, so this branch occurs only until connect
            // has created a socket; the toast uses the application context and needs no activity.
            ToastUtils.showToastWithAppContext("Unable to connect to the server");
        }
    }
}
