/*
 * Holds the session id from the latest login event in one shared instance, created eagerly; logout
 * sets it to "".
 */
package www.xdsw.Aoe.ucgamesdk;

public class AccountInfo
{
    private static final AccountInfo instance = new AccountInfo();

    public static final AccountInfo instance()
    {
        return instance;
    }

    private String sid;

    public void setSid(String sid)
    {
        this.sid = sid;
    }

    public String getSid()
    {
        return sid;
    }
}
