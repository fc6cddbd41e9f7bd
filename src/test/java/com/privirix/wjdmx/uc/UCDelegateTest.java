/*
 * Drives the UC sign-in, role report, payment, quit and network-check additions through
 * AdditionManager's eval calls. It then checks both the events the game receives and the state
 * left in the UC SDK object. Each eval is paired with an await on the game's event list, starting
 * from the count taken just before the call, so only events raised by that call can match. The SDK
 * object is static and shared, so its paid flag is put back after every test.
 */
package com.privirix.wjdmx.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.info.PaymentInfo;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The UC additions as the game calls them. */
public class UCDelegateTest extends GameTest {
    /**
     * defaultSDK always hands back the one static instance, so this field sees the sid, payments
     * and extend data left by the game's own calls.
     */
    private final UCGameSDK uc = UCGameSDK.defaultSDK();
    private final Map<String, String> none = new HashMap<String, String>();


    /**
     * The SDK object outlives each test, so a paid flag left on would make later purchases
     * succeed.
     */
    @After
    public void unpaid() {
        uc.setPaid(false);
    }

    private GameHost.Event login() throws Exception {
        // Taking the count first tells await where this call's events begin, so an auth event from
        // an earlier login cannot answer it.
        int n = game.events.size();
        AdditionManager.evalAuth(none);
        return game.await("auth", n);
    }

    @Test
    public void loginGivesSidAndShowsFloatButton() throws Exception {
        GameHost.Event auth = login();
        assertEquals(0, auth.code);
        assertNotNull(auth.data.get("sid"));
        // The sid given to the game must be the one UC's login produced, which this SDK draws as a
        // dashless random UUID.
        assertEquals(uc.getSid(), auth.data.get("sid"));
        assertEquals("uc", auth.data.get("3rdplatform"));
        // Polled rather than asserted at once; the callable gives null, not false, while the
        // button is hidden, as every wait in these tests does for not yet.
        GameHost.until(new Callable<Boolean>() {
            public Boolean call() {
                return uc.isFloatButtonShown() ? true : null;
            }
        });
    }

    @Test
    public void autoLoginNeedsASession() throws Exception {
        int n = game.events.size();
        AdditionManager.evalAutoAuth(none);
        // With no session yet, auto login answers code 1 rather than signing in.
        assertEquals(1, game.await("auth", n).code);

        String sid = login().data.get("sid");
        n = game.events.size();
        // A second auto login must reuse the session: each SDK login draws a new random sid, so an
        // equal sid shows no new login took place.
        AdditionManager.evalAutoAuth(none);
        GameHost.Event auth = game.await("auth", n);
        assertEquals(0, auth.code);
        assertEquals(sid, auth.data.get("sid"));
    }

    @Test
    public void logoutGoesBackToLogin() throws Exception {
        String sid = login().data.get("sid");
        int n = game.events.size();
        // Cancelling auth signs out, and the game must sign in again straight away: a fresh auth
        // event with code 0 and a sid unlike the first.
        AdditionManager.evalCancelAuth(none);
        GameHost.Event again = game.await("auth", n);
        assertEquals(0, again.code);
        assertNotEquals(sid, again.data.get("sid"));
    }

    private void recordLogin() {
        Map<String, String> role = new HashMap<String, String>();
        role.put("eventID", "login");
        role.put("role", "r7");
        role.put("role_name", "Zhao");
        role.put("server", "s2");
        role.put("server_name", "Two");
        role.put("grade", "31");
        AdditionManager.evalRecordEvent(role);
    }

    @Test
    public void loginRoleIsSubmittedToUc() throws Exception {
        recordLogin();
        // The role report reaches UC as loginGameRole extend data, with role, role_name, grade,
        // server and server_name mapped to roleId, roleName, roleLevel, zoneId and zoneName.
        JSONObject data = uc.getExtendData("loginGameRole");
        assertEquals("r7", data.getString("roleId"));
        assertEquals("Zhao", data.getString("roleName"));
        assertEquals("31", data.getString("roleLevel"));
        assertEquals("s2", data.getString("zoneId"));
        assertEquals("Two", data.getString("zoneName"));
    }

    private GameHost.Event purchase(String type, String count) throws Exception {
        // Buys only once PurchaseUtil has a sku list to return.
        GameHost.until(new Callable<String[]>() {
            public String[] call() {
                return PurchaseUtil.GetAllSkus();
            }
        });
        Map<String, String> args = new HashMap<String, String>();
        args.put("account", "u1");
        args.put("role", "r7");
        args.put("server", "s2");
        args.put("type", type);
        args.put("count", count);
        args.put("platform", "android");
        int n = game.events.size();
        AdditionManager.evalPurchase(args);
        return game.await("purchase", n);
    }

    @Test
    public void purchaseAsksUcToPayThePreOrder() throws Exception {
        recordLogin();
        // Unpaid: the SDK answers PAY_UNPAID and the game reports code 2, yet the payment it sent
        // is kept, showing type 1 with count 300 went to UC as 30 with a 32-character order
        // number.
        assertEquals(2, purchase("1", "300").code);
        PaymentInfo payment = uc.getLastPayment();
        assertEquals("Zhao", payment.getRoleName());
        assertEquals(30f, payment.getAmount(), 0);
        assertEquals(32, payment.getTransactionNumCP().length());

        // Type 9 with count 9 fails with code 1, a result apart from the unpaid 2.
        assertEquals(1, purchase("9", "9").code);

        uc.setPaid(true);
        GameHost.Event paid = purchase("1", "60");
        assertEquals(0, paid.code);
        assertEquals(32, paid.data.get("order").length());
        // The order handed to the game is 32 characters long but is not the transaction number
        // sent to UC for this payment.
        assertNotEquals(uc.getLastPayment().getTransactionNumCP(), paid.data.get("order"));
        // Type and count come back as type and amount, here 60, with channel uc.
        assertEquals("1", paid.data.get("type"));
        assertEquals("60", paid.data.get("amount"));
        assertEquals("uc", paid.data.get("channel"));
    }

    @Test
    public void quitGameAsksAndTheOtherAnswerKeepsTheGame() throws Exception {
        AdditionManager.evalAdditions("requestQuitGame", none);
        AlertDialog dialog = GameHost.awaitDialog();
        // In the SDK's exit dialog the negative button answers EXIT_CANCELLED, which must close
        // the dialog and leave the activity running.
        GameHost.click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertFalse(game.activity.isFinishing());
    }

    @Test
    public void checkNetworkOfflineOffersSettingsOnlineInitsAgain() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AdditionManager.evalAdditions("checkNetwork");
        AlertDialog dialog = GameHost.awaitDialog();
        assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage());
        GameHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.settings.SETTINGS", shadowOf(game.activity).getNextStartedActivity().getAction());

        // Once Wi-Fi is connected, the same call runs init again, whose event carries code 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int n = game.events.size();
        AdditionManager.evalAdditions("checkNetwork");
        assertEquals(0, game.await("init", n).code);
    }
}
