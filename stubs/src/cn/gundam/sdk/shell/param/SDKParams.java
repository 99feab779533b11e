// Stand-in for the sign-in and payment SDK (not rebuilt): named parameters of an SDK call.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
