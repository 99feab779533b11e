// Stand-in for the sign-in and payment SDK (not rebuilt). One instance answers each call with its
// event, delivered later on the main thread to the @Subscribe methods of the registered receivers.
// Billing answers unpaid: a payment always ends with the user leaving it (event 8).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class UCGameSdk {
    private static final UCGameSdk sdk = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean inited;
    /** The parameters of the last payment, as the SDK received them. */
    public SDKParams lastPay;

    public static UCGameSdk defaultSdk() {
        return sdk;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        Object game = params.get("gameParams");
        inited = game instanceof ParamInfo && ((ParamInfo) game).getGameId() > 0;
        send(inited ? 1 : 2, inited ? null : "no game id");
    }

    /**
     * Signs in at once in this stub, with no sign-in screen, and sends event 4 carrying a new
     * random UUID as the session; the real SDK shows its own sign-in interface to the user first.
     */
    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkInit(activity);
        send(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException {
        checkInit(activity);
        send(13, null);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        send(15, null);
    }

    /**
     * Opens no payment screen in this stub and answers every payment at once with event 8; the
     * real SDK shows its payment interface and reports how the user finished it.
     */
    public void pay(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        lastPay = params;
        send(8, new OrderInfo());
    }

    private void checkInit(Activity activity) throws AliLackActivityException, AliNotInitException {
        check(activity);
        if (!inited) {
            throw new AliNotInitException();
        }
    }

    private static void check(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void send(int event, Object data) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) {
                for (Method m : receiver.getClass().getDeclaredMethods()) {
                    Subscribe subscribe = m.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    m.setAccessible(true);
                    try {
                        m.invoke(receiver, m.getParameterCount() == 0 ? new Object[0] : new Object[] {data});
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
}
