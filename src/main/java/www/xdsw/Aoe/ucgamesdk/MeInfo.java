/*
 * Fetches an address in one blocking read and decodes the body as UTF-8, turning every failure
 * into an empty string.
 */
package www.xdsw.Aoe.ucgamesdk;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MeInfo
{
    /**
     * GETs the address and returns the body as text, or "" when it can't be fetched.
     */
    public static String GetStringFromURL(String strUrl)
    {
        try (InputStream in = new URL(strUrl).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            // Callers can't tell a failed fetch from an empty body, because both give "".
            return "";
        }
    }
}
