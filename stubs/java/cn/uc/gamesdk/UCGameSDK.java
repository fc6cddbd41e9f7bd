/*
 * Stand-in for the UC game SDK (sign-in and billing service), which no registry serves: only what
 * com.privirix.sdk.uc.UCDelegate calls. Not the real SDK: login signs in at once with a new session
 * id, and pay answers unpaid unless a test's own call to setPaid says otherwise.
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UCGameSDK {
    /** Status of a payment screen closed without paying. */
    public static final int PAY_UNPAID = -500;
    public static final int EXIT_CONFIRMED = -702;
    public static final int EXIT_CANCELLED = -703;

    private static final UCGameSDK sdk = new UCGameSDK();

    private GameParamInfo gameParams;
    private String sid;
    private UCCallbackListener<String> logoutListener;
    private UCCallbackListener<String> floatButtonListener;
    private boolean floatButtonShown;
    private UCOrientation orientation;
    private UCLoginFaceType loginFaceType;
    private boolean paid;
    private PaymentInfo lastPayment;
    private final Map<String, JSONObject> extendData = new HashMap<String, JSONObject>();

    public static UCGameSDK defaultSDK() {
        return sdk;
    }

    private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
        if (listener == null) {
            throw new UCCallbackListenerNullException();
        }
    }

    /** A new init is a new SDK session: it starts signed out. */
    public void initSDK(Context context, UCLogLevel logLevel, boolean debugMode, GameParamInfo info,
            UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        gameParams = info;
        sid = null;
        floatButtonListener = null;
        floatButtonShown = false;
        listener.callback(0, "init success");
    }

    public void setLogoutNotifyListener(UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        logoutListener = listener;
    }

    /**
     * Orientation and login face type are only stored here; the UC SDK lays out its own screens by
     * them.
     */
    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }

    public void setLoginUISwitch(UCLoginFaceType type) {
        loginFaceType = type;
    }

    public void login(Activity activity, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
        check(listener);
        sid = UUID.randomUUID().toString().replace("-", "");
        listener.callback(0, "login success");
    }

    public String getSid() {
        return sid;
    }

    /** Signs out and tells the logout listener. */
    public void logout() throws UCCallbackListenerNullException {
        check(logoutListener);
        sid = null;
        logoutListener.callback(0, "logout success");
    }

    public void createFloatButton(Activity activity, UCCallbackListener<String> listener)
            throws UCCallbackListenerNullException, UCFloatButtonCreateException {
        check(listener);
        floatButtonListener = listener;
    }

    public void showFloatButton(Activity activity, double x, double y, boolean visible) throws UCCallbackListenerNullException {
        check(floatButtonListener);
        // x and y are ignored and nothing is drawn, only the flag changes; the UC SDK shows a
        // floating button at that position.
        floatButtonShown = visible;
    }

    public void destoryFloatButton(Activity activity) {
        floatButtonListener = null;
        floatButtonShown = false;
    }

    public boolean isFloatButtonShown() {
        return floatButtonShown;
    }

    public void submitExtendData(String type, JSONObject data) {
        // Kept in a map by type, a later submit replacing the earlier; the UC SDK sends this data
        // to its server.
        extendData.put(type, data);
    }

    public JSONObject getExtendData(String type) {
        return extendData.get(type);
    }

    /** For a test's own call only: whether the next payments are paid. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void pay(Context context, PaymentInfo info, UCCallbackListener<OrderInfo> listener) throws UCCallbackListenerNullException {
        check(listener);
        // Answers before pay returns, with no payment screen; the UC SDK shows one and answers
        // when it closes.
        lastPayment = info;
        if (paid) {
            listener.callback(0, new OrderInfo(UUID.randomUUID().toString(), info.getAmount()));
        } else {
            listener.callback(PAY_UNPAID, null);
        }
    }

    public PaymentInfo getLastPayment() {
        return lastPayment;
    }

    /** Asks, as the SDK's exit screen does, whether to leave the game. */
    public void exitSDK(Activity activity, final UCCallbackListener<String> listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出游戏吗？")
                .setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(EXIT_CONFIRMED, "exit");
                    }
                })
                .setNegativeButton("继续游戏", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.callback(EXIT_CANCELLED, "continue");
                    }
                })
                .show();
    }
}
