// Stand-in for the native game (libwar.so, not rebuilt): a Robolectric shadow that takes the
// native methods of MainActivity that the Java code calls. It remembers what the game was last told
// by each method, answers from that, and prints one line for each call.
package host;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import www.xdsw.Aoe.MainActivity;

@Implements(MainActivity.class)
public class NativeGame extends ShadowActivity {
    /** Each method's last arguments, joined by ", ". */
    public static final Map<String, String> told = new ConcurrentHashMap<>();

    private static void tell(String method, Object... args) {
        String text = Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", "));
        told.put(method, text);
        System.out.println("game " + method + "(" + text + ")");
    }

    @Implementation
    protected static void SetQuDaoCode(int nCode) {
        tell("SetQuDaoCode", nCode);
    }

    @Implementation
    protected static void SetSDKLogin(int nParam) {
        tell("SetSDKLogin", nParam);
    }

    @Implementation
    protected static void SetSDKLoginStep(int nStep) {
        tell("SetSDKLoginStep", nStep);
    }

    @Implementation
    protected static void SetUID(String strUid) {
        tell("SetUID", strUid);
    }

    @Implementation
    protected static void SetAPKVersion(int nVersion) {
        tell("SetAPKVersion", nVersion);
    }

    @Implementation
    protected static void SetBuy3BtnShow(int nFlag) {
        tell("SetBuy3BtnShow", nFlag);
    }

    @Implementation
    protected static void SetVersion(int version) {
        tell("SetVersion", version);
    }

    @Implementation
    protected static void SetUUID(String strMac) {
        tell("SetUUID", strMac);
    }

    @Implementation
    protected static void SetUUID2(String strMac) {
        tell("SetUUID2", strMac);
    }

    @Implementation
    protected static void SetCommandType(int iCommand) {
        tell("SetCommandType", iCommand);
    }

    @Implementation
    protected static void SetExitGG(int nCode) {
        tell("SetExitGG", nCode);
    }

    @Implementation
    protected static int SetAndrVersion(int nVersion) {
        tell("SetAndrVersion", nVersion); return 0;
    }

    @Implementation
    protected static void SetYszcBtnVisible(int nShow) {
        tell("SetYszcBtnVisible", nShow);
    }

    @Implementation
    protected static void SetHasYuYing(int nHas) {
        tell("SetHasYuYing", nHas);
    }

    @Implementation
    protected static void SetPriceType(int nType) {
        tell("SetPriceType", nType);
    }

    @Implementation
    protected static void SetNewStore(int nType) {
        tell("SetNewStore", nType);
    }

    @Implementation
    protected static void SetLocale(String strLang, String strPraram) {
        tell("SetLocale", strLang, strPraram);
    }

    @Implementation
    protected static void SetScreenSize(float fWidth, float fHeight, float fWndWidth, float fWndHeight) {
        tell("SetScreenSize", fWidth, fHeight, fWndWidth, fWndHeight);
    }

    @Implementation
    protected static int SetAPKLang(int nLang) {
        tell("SetAPKLang", nLang); return 0;
    }

    @Implementation
    protected static void SetNoOldSkin() {
        tell("SetNoOldSkin");
    }

    @Implementation
    protected static void SetOutFilePath(String strPath) {
        tell("SetOutFilePath", strPath);
    }

    @Implementation
    protected static String GetSDKUserId() {
        tell("GetSDKUserId");
        return told.get("SetUID");
    }

    @Implementation
    protected static int GetID() {
        tell("GetID");
        return 0;
    }
}
