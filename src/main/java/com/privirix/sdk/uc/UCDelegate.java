/*
 * Connects the game's auth, purchase, event-recording and quit calls to the UC game SDK. onCreate
 * reads IDs, orientation and a notify URL from the manifest, then starts the SDK; that also
 * registers a logout listener. After that, every method works through the UCGameSDK.defaultSDK()
 * singleton. Login goes through ucSdkLogin, which on success shows the floating button and reports
 * the session id. Each purchase runs a server pre-purchase step before UC payment and takes the
 * role name from the last "login" event. All results reach the game as AdditionManager events
 * carrying QCErrorCode ordinals.
 */
package com.privirix.sdk.uc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCFloatButtonCreateException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.UCLoginFaceType;
import cn.uc.gamesdk.UCOrientation;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAuthSupport;
import com.privirix.sdk.addition.IDataAnalyzeSupport;
import com.privirix.sdk.addition.IPurchaseSupport;
import com.privirix.sdk.addition.purchase.PrePurchaseHandler;
import com.privirix.sdk.addition.purchase.PurchaseItem;
import com.privirix.sdk.addition.purchase.PurchaseTransaction;
import com.privirix.sdk.addition.purchase.PurchaseUtil;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class UCDelegate extends QCAddition implements IAuthSupport,
        IPurchaseSupport, IDataAnalyzeSupport {

    /**
     * This field is static, so every instance shares the URL read by the latest onCreate; charge
     * passes it to UC as the payment notify URL.
     */
    private static String NotifyURL;
    private int gameID;
    private int cpID;
    /**
     * Each ucSdkLogin call sets this to true, and it is cleared when a success is reported. So
     * between two ucSdkLogin calls, at most one successful auth event is sent, even if UC calls
     * back more than once.
     */
    private boolean canReturnAuthInfo;
    /**
     * This is LANDSCAPE unless UC_ORIENTATION equals PORTRAIT in any case, and it is applied to
     * the SDK on every ucSdkInit.
     */
    private UCOrientation orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NotifyURL = ToolUtil.FindManifestData("UC_NOTIFYURL");
        String cpid = ToolUtil.FindManifestData("UC_CPID");
        String gameid = ToolUtil.FindManifestData("UC_GAMEID");

        // UC_CPID and UC_GAMEID must be decimal integers; a missing or non-numeric value makes
        // parseInt throw, which stops onCreate before the SDK is started.
        cpID = Integer.parseInt(cpid);
        gameID = Integer.parseInt(gameid);
        String ori = ToolUtil.FindManifestData("UC_ORIENTATION");

        orientation = "PORTRAIT".equalsIgnoreCase(ori) ?
                UCOrientation.PORTRAIT : UCOrientation.LANDSCAPE;

        // ucSdkInit catches its own exceptions, so PurchaseUtil.init still runs when SDK setup
        // throws.
        ucSdkInit();
        PurchaseUtil.init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This call goes to the SDK directly and is not posted to the UI thread, unlike
        // ucSdkDestroyFloatButton.
        UCGameSDK.defaultSDK().destoryFloatButton(ToolUtil.currentActivity);
    }

    @Override
    public void purchase(Map<String, String> params) {
        String uid = "";
        String role = "";
        String server = "";
        String itemType = "";
        String purchaseAmount = "";

        if (params.containsKey("account"))
            uid = params.get("account");
        if (params.containsKey("role"))
            role = params.get("role");
        if (params.containsKey("server"))
            server = params.get("server");
        if (params.containsKey("type"))
            itemType = params.get("type");
        if (params.containsKey("count"))
            purchaseAmount = params.get("count");

        // This is a random UUID with its dashes removed, giving a 32-character hex order id.
        String order = UUID.randomUUID().toString().replace("-", "");
        String payChannel = "uc";

        // platform is passed to PrePurchase unchanged and is null when the key is absent.
        String platform = params.get("platform");
        PurchaseItem item = PurchaseUtil.findPurchase(
                Integer.parseInt(itemType),
                Integer.parseInt(purchaseAmount));
        // If no catalogue entry matches this type and count, the purchase ends with SYSTEM_ERROR
        // and no pre-purchase request is made.
        if (item == null) {
            AdditionManager.handleEvent("purchase",
                    QCErrorCode.SYSTEM_ERROR.ordinal());
            return;
        }

        PurchaseTransaction trans = new PurchaseTransaction(uid, role, server, order, item);
        // The pre-purchase result decides the next step. A non-success code is passed on unchanged
        // as the purchase result, while success hands the returned transaction to charge.
        PurchaseUtil.PrePurchase(platform, payChannel, trans, new PrePurchaseHandler() {

            @Override
            public void handle(int code, PurchaseTransaction transaction) {
                try {
                    QCLogger.d("Precharge code = " + code);
                    // The role name comes from the last "login" event that recordEvent saw. If
                    // none was recorded, null is passed and charge falls back to the role id.
                    if (code != QCErrorCode.SUCCESS.ordinal())
                        AdditionManager.handleEvent("purchase", code);
                    else
                        charge(transaction.role, loginInfo == null ? null : loginInfo.get("role_name"), transaction);

                } catch (Exception e) {
                    // Exceptions here are only logged, so the game receives no purchase event for
                    // them.
                    QCLogger.w(e);
                }
            }
        });
    }

    /**
     * The params are ignored. The UC exit dialog opens on the UI thread, and its callback decides
     * whether the process ends.
     */
    public void requestQuitGame(Map<String, String> params) {
        ToolUtil.runOnUIThread(new Runnable() {
            public void run() {
                ucSdkExit();
            }
        });
    }

    /**
     * Builds and submits the UC payment on the UI thread. The item price is parsed as a float
     * amount (for example, "6" becomes 6.0), and preOrder is used as the CP transaction number. An
     * exception while building or submitting the payment reports SYSTEM_ERROR.
     */
    public void charge(String role, String role_name, final PurchaseTransaction trans) {
        ToolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    PaymentInfo payInfo = new PaymentInfo();
                    payInfo.setRoleId(role);
                    // When no role name was recorded, the role id is used as the name.
                    payInfo.setRoleName(role_name == null ? role : role_name);

                    payInfo.setAmount(Float.parseFloat(trans.item.price));
                    payInfo.setNotifyUrl(NotifyURL);
                    payInfo.setTransactionNumCP(trans.preOrder);
                    UCGameSDK.defaultSDK().pay(ToolUtil.currentActivity, payInfo, new UCCallbackListener<OrderInfo>() {
                        public void callback(int statuscode, OrderInfo data) {
                            // Only status 0 counts as paid; it reports the order, item type,
                            // amount and channel "uc". Every other status reaches the game as a
                            // cancel.
                            if (statuscode == 0) {
                                AdditionManager.handleEvent("purchase",
                                        QCErrorCode.SUCCESS.ordinal(),
                                        "order", trans.order,
                                        "type", String.valueOf(trans.item.type),
                                        "amount", String.valueOf(trans.item.amount),
                                        "channel", "uc");
                            } else if (statuscode == -10) {
                                // 未初始化或者初始化不成功，统一返回-10的重新初始化。
                                ucSdkInit();
                                // Status -10 still ends this purchase as a cancel; the
                                // re-initialisation only prepares for a later attempt.
                                AdditionManager.handleEvent("purchase",
                                        QCErrorCode.CanelOperation.ordinal());
                            } else {
                                AdditionManager.handleEvent("purchase",
                                        QCErrorCode.CanelOperation.ordinal());
                            }
                        }
                    });

                } catch (Exception e) {
                    QCLogger.w(e);
                    AdditionManager.handleEvent("purchase",
                            QCErrorCode.SYSTEM_ERROR.ordinal());
                }
            }
        });
    }

    @Override
    public void auth(Map<String, String> params) {
        // The params are ignored; the result arrives later as an auth event from the login
        // callback.
        ucSdkLogin();
    }

    @Override
    public void autoAuth(Map<String, String> params) {
        // Reports from the session id UC already holds, without opening a login. A null or empty
        // id means no session and yields SYSTEM_ERROR.
        if (UCGameSDK.defaultSDK().getSid() == null || UCGameSDK.defaultSDK().getSid().length() == 0) {
            AdditionManager.handleEvent("auth",
                    QCErrorCode.SYSTEM_ERROR.ordinal(),
                    "3rdplatform", "uc");
        } else {
            AdditionManager.handleEvent("auth", QCErrorCode.SUCCESS.ordinal(),
                    "sid", UCGameSDK.defaultSDK().getSid(),
                    "3rdplatform", "uc");
        }
    }

    @Override
    public void cancelAuth(Map<String, String> params) {
        try {
            // UC then calls the logout listener registered in ucSdkInit, which handles what
            // follows. Only a missing-listener exception is caught here.
            UCGameSDK.defaultSDK().logout();
        } catch (UCCallbackListenerNullException e) {
            QCLogger.w(e);
        }
    }

    /**
     * This field is static and is replaced by the whole parameter map of each "login" event.
     * purchase reads role_name from it, so purchases made before any login event fall back to the
     * role id.
     */
    private static Map<String, String> loginInfo;

    @Override
    public void recordEvent(Map<String, String> params) {
        String eventID = "";
        if (params.containsKey("eventID"))
            eventID = params.get("eventID");

        if ("login".equalsIgnoreCase(eventID)) {
            // The map is stored before the UC submission, so purchases see this role name even if
            // submitExtendData fails.
            loginInfo = params;
            String role = params.get("role");
            String role_name = params.get("role_name");
            String server = params.get("server");
            String server_name = params.get("server_name");
            String grade = params.get("grade");

            try {
                JSONObject obj = new JSONObject();
                obj.put("roleId", role);
                obj.put("roleName", role_name);
                obj.put("roleLevel", grade);
                obj.put("zoneId", server);
                obj.put("zoneName", server_name);
                UCGameSDK.defaultSDK().submitExtendData("loginGameRole", obj);
            } catch (Exception e) {
                QCLogger.w(e);
            }
        }
    }

    /**
     * With no network, shows a dialog whose buttons either open system settings or end the
     * process. It runs ucSdkInit only when a network is available.
     */
    public void checkNetwork() {
        if (!ToolUtil.isNetworkAvailable()) {
            AlertDialog.Builder ab = new AlertDialog.Builder(ToolUtil.currentActivity);
            ab.setMessage("网络未连接,请设置网络");
            ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent("android.settings.SETTINGS");
                    ToolUtil.currentActivity.startActivityForResult(intent, 0);
                }
            });
            ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    System.exit(0);
                }
            });
            ab.show();
        } else {
            ucSdkInit();
        }
    }

    /**
     * Called from onCreate, checkNetwork and every -10 callback. Each call registers a new logout
     * listener and starts the SDK again with the same game parameters.
     */
    private void ucSdkInit() {
        try {
            // Set logout notify listener
            UCGameSDK.defaultSDK().setLogoutNotifyListener(
                    new UCCallbackListener<String>() {
                        @Override
                        public void callback(int statuscode, String data) {
                            String msg = "游戏接收到用户退出通知。" + data + statuscode;
                            Log.e("UCGameSDK", msg);
                            // Each code is tested in its own if, but one code can match at most
                            // one branch. Codes other than -10, -11, 0 and -2 are only logged.
                            if (statuscode == -10) {
                                // 未初始化或者初始化不成功，统一返回-10的重新初始化。
                                ucSdkInit();
                            }
                            if (statuscode == -11) {
                                ucSdkLogin();
                            }
                            if (statuscode == 0) {
                                // 游戏接收到账号登出的回调,回到登录页面
                                ucSdkDestroyFloatButton();
                                // Going through ucSdkLogin sets canReturnAuthInfo again, so the
                                // new account's login reaches the game as a new auth event.
                                ucSdkLogin();
                            }
                            if (statuscode == -2) {
                                ucSdkLogout();
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e) {
            // NOOP
        }

        try {
            /* 创建初始化参数信息类 */
            GameParamInfo gpi = new GameParamInfo();
            /* 设置游戏id */
            gpi.setGameId(gameID);
            /* 设置CP分配的ID */
            gpi.setCpId(cpID);
            /* 设置服务器id，单服就填写为默认的0，多服的话由cp分配
			 * 没有就不设置，或者设置为null */
            gpi.setServerId(0);
            // Orientation and the widget login UI are set on the SDK before initSDK is called.
            UCGameSDK.defaultSDK().setOrientation(orientation);
            UCGameSDK.defaultSDK().setLoginUISwitch(
                    UCLoginFaceType.USE_WIDGET);

            // debugMode is final so that the anonymous callback can include it in its log line.
            final boolean debugMode = false;
            UCLogLevel logLevel = UCLogLevel.DEBUG;
            // 初始化SDK
            UCGameSDK.defaultSDK().initSDK(ToolUtil.currentActivity, logLevel,
                    debugMode, gpi, new UCCallbackListener<String>() {
                        @Override
                        public void callback(int statuscode, String data) {
                            QCLogger.i("UCGameSDK初始化接口返回数据 msg:" + data + ",code:" + statuscode
                                    + ",debug:" + debugMode + "\n");
                            // Only status 0 reports init success; every other status reports
                            // SYSTEM_ERROR.
                            if (statuscode == 0) {
                                //初始化成功
                                AdditionManager.handleEvent("init", QCErrorCode.SUCCESS.ordinal());
                            } else {
                                AdditionManager.handleEvent("init",
                                        QCErrorCode.SYSTEM_ERROR.ordinal());
                            }
                        }
                    });
        } catch (UCCallbackListenerNullException e) {
            // Exceptions thrown while starting init are only printed, so in that case no init
            // event reaches the game.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ucSdkLogin() {
        // The flag is set before the login is posted, so the callback can report success once for
        // this request.
        canReturnAuthInfo = true;
        ToolUtil.runOnUIThread(new Runnable() {
            public void run() {
                try {
                    UCCallbackListener<String> loginCallbackListener = new UCCallbackListener<String>() {
                        public void callback(int code, String msg) {
                            Log.e("UCGameSDK", "UCGameSdk登录接口返回数据:" + "code=" + code + ",msg=" + msg);
                            // Code 0 creates and shows the float button on every success, then
                            // reports auth only while the flag is still set.
                            if (code == 0) {
                                //登录成功
                                ucSdkCreateFloatButton();
                                ucSdkShowFloatButton();
                                if (canReturnAuthInfo) {
                                    canReturnAuthInfo = false;
                                    AdditionManager.handleEvent("auth", QCErrorCode.SUCCESS.ordinal(),
                                            "sid", UCGameSDK.defaultSDK().getSid(),
                                            "3rdplatform", "uc");
                                }
                            } else if (code == -10) {
                                // 未初始化或者初始化不成功，统一返回-10的重新初始化。
                                ucSdkInit();
                                AdditionManager.handleEvent("auth", QCErrorCode.SYSTEM_ERROR.ordinal(),
                                        "3rdplatform", "uc");
                            } else if (code == -600) {
                                // With an empty session id, -600 counts as a cancel. With a
                                // session id it is reported as success, once per flag.
                                if (UCGameSDK.defaultSDK().getSid() == null || UCGameSDK.defaultSDK().getSid().length() == 0) {
                                    AdditionManager.handleEvent("auth", QCErrorCode.CanelOperation.ordinal(),
                                            "3rdplatform", "uc");
                                } else if (canReturnAuthInfo) {
                                    canReturnAuthInfo = false;
                                    AdditionManager.handleEvent("auth", QCErrorCode.SUCCESS.ordinal(),
                                            "sid", UCGameSDK.defaultSDK().getSid(),
                                            "3rdplatform", "uc");
                                }
                            } else {
                                //登录失败
                                AdditionManager.handleEvent("auth", QCErrorCode.SYSTEM_ERROR.ordinal(),
                                        "3rdplatform", "uc");
                            }
                        }
                    };
                    UCGameSDK.defaultSDK().login(ToolUtil.currentActivity, loginCallbackListener);
                } catch (UCCallbackListenerNullException e) {
                    // A missing-listener exception from login reports SYSTEM_ERROR right away.
                    AdditionManager.handleEvent("auth", QCErrorCode.SYSTEM_ERROR.ordinal(),
                            "3rdplatform", "uc");
                }
            }
        });
    }

    private void ucSdkExit() {
        UCGameSDK.defaultSDK().exitSDK(ToolUtil.currentActivity,
                new UCCallbackListener<String>() {
                    @Override
                    public void callback(int code, String msg) {
                        // On code -702 the float button is removed and the process exits. Any
                        // other code leaves the game running.
                        if (-702 == code) {
                            // 游戏处理退出操作
                            ucSdkDestroyFloatButton();
                            System.exit(0);
                        }
                    }
                });
    }

    /**
     * Only reached from the logout listener on status -2; a missing-listener exception is dropped.
     */
    private void ucSdkLogout() {
        try {
            // 调用此接口后，会回调接口setLogoutNotifyListener设置的接口
            // 然后在回调里面调游戏的切换账号逻辑
            UCGameSDK.defaultSDK().logout();
        } catch (UCCallbackListenerNullException e) {
            // NOOP
        }
    }

    /**
     * Posted to the UI thread. Creation failures are only printed, and the button's callback only
     * logs its status.
     */
    private void ucSdkCreateFloatButton() {
        ToolUtil.runOnUIThread(new Runnable() {
            public void run() {
                try {
                    UCGameSDK.defaultSDK().createFloatButton(ToolUtil.currentActivity,
                            new UCCallbackListener<String>() {
                                @Override
                                public void callback(int code, String msg) {
                                    Log.d("SelectServerActivity`floatButton Callback", "statusCode == " + code
                                            + "  data == " + msg);
                                }
                            });
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                } catch (UCFloatButtonCreateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts showFloatButton to the UI thread with the fixed arguments 100, 50 and true; a
     * missing-listener exception is only printed.
     */
    private void ucSdkShowFloatButton() {
        ToolUtil.runOnUIThread(new Runnable() {
            public void run() {
                try {
                    //在调用此方法前，请先确保SDK已经login成功并回调。
                    UCGameSDK.defaultSDK().showFloatButton(ToolUtil.currentActivity, 100, 50, true);
                } catch (UCCallbackListenerNullException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Used before exit and on logout status 0. It posts to the UI thread, whereas onDestroy calls
     * the SDK directly.
     */
    private void ucSdkDestroyFloatButton() {
        ToolUtil.runOnUIThread(new Runnable() {
            public void run() {
                UCGameSDK.defaultSDK().destoryFloatButton(ToolUtil.currentActivity);
            }
        });
    }
}
