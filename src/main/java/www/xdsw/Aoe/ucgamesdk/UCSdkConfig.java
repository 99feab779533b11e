/*
 * Static game, cp and server ids and a debug flag, which ucSdkInit reads when it builds the SDK
 * parameters.
 */
package www.xdsw.Aoe.ucgamesdk;

public class UCSdkConfig
{
    public static int gameId = 577732;
    /* 九游cp id */
    public static int cpId = 0;
    /* 服务器id */
    public static int serverId = 0;
    /* 是否ucgamesdk debug模式 */
    public static boolean debugMode = false;
	
}
