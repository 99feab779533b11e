/*
 * Decides which hot-update files to fetch and fetches them. Run does all of its work on the thread
 * that calls it, with blocking network reads, and reports each stage to mMsgHandler as an integer
 * message code. So mMsgHandler must be set before Run, and so must any change to mStrRootURL. Run
 * reads the server list through MeInfo, picks the files, calls download for each one, and only
 * then saves the list into mSavePath, where the next Run compares against it.
 */
package www.xdsw.Aoe.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import www.xdsw.Aoe.ucgamesdk.MeInfo;

/**
 * The hot update. The server's list.txt holds the oldest app version it can update on its first
 * line, then a line "name size stamp" for each file. A file is downloaded into mSavePath when it is
 * missing there or its line differs from the list saved after the last update.
 */
public class Update {
    public Handler mMsgHandler;
    public String mSavePath;
    /**
     * List.txt and file names are appended to this directly, so it must end in a slash. The
     * aoe.update.url system property, read when the object is built, replaces the built-in
     * address.
     */
    public String mStrRootURL = System.getProperty("aoe.update.url", "https://www.game-host.example/aoe20/update/");
    /**
     * These progress values are set by Run and download just before the messages that report them:
     * the current file index, the total bytes to fetch, the bytes fetched so far and the file
     * count.
     */
    public int mDownFileIndex;
    public int mAllWillDownSize;
    public int mAllDownedSize;
    public int mNeedUpdateFileCount;
    /**
     * The app's versionCode, compared with the list's first line. It stays 0 if the package lookup
     * fails, and then any list that needs a version above 0 is refused.
     */
    private int mVersion;

    public Update(Context context) {
        // getDir creates the private "update" folder when it is missing. The trailing slash lets
        // names be appended directly.
        mSavePath = context.getDir("update", Context.MODE_PRIVATE).getPath() + "/";
        try {
            mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public boolean isFileExist(String name) {
        return new File(mSavePath + name).exists();
    }

    public void Run() {
        File saved = new File(mSavePath + "list.txt");
        // This check runs before any network call. A save folder that is missing, not a folder or
        // read-only sends -1.
        if (!saved.getParentFile().isDirectory() || !saved.getParentFile().canWrite()) {
            mMsgHandler.sendEmptyMessage(-1);
            return;
        }
        String list = MeInfo.GetStringFromURL(mStrRootURL + "list.txt");
        // An unreachable server and an empty list both come back as "", and both send -2.
        if (list.isEmpty()) {
            mMsgHandler.sendEmptyMessage(-2);
            return;
        }
        String[] lines = list.split("\n");
        // For example, a list starting with 2597 while the app is 2596 sends -3 and downloads
        // nothing.
        if (Integer.parseInt(lines[0].trim()) > mVersion) {
            mMsgHandler.sendEmptyMessage(-3);
            return;
        }
        try {
            List<String> old = saved.exists() ? Files.readAllLines(saved.toPath()) : new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            for (int i = 1; i < lines.length; i++) {
                String[] entry = lines[i].split(" ");
                // Whole lines are compared, so a changed size or stamp refetches the file. An
                // unchanged line whose file was deleted is fetched too.
                if (!old.contains(lines[i]) || !isFileExist(entry[0])) {
                    names.add(entry[0]);
                    mAllWillDownSize += Integer.parseInt(entry[1]);
                }
            }
            mNeedUpdateFileCount = names.size();
            // Message 3 announces the count and total size before any download. Message 0 then
            // comes before each file.
            mMsgHandler.sendEmptyMessage(3);
            for (mDownFileIndex = 0; mDownFileIndex < names.size(); mDownFileIndex++) {
                mMsgHandler.sendEmptyMessage(0);
                download(names.get(mDownFileIndex));
            }
            // The list is saved only after every download has succeeded. If one throws, the old
            // list stays, and the files are compared against it again next time.
            Files.write(saved.toPath(), list.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
            mMsgHandler.sendEmptyMessage(-2);
            return;
        }
        // Message 2 is also sent when nothing needed fetching.
        mMsgHandler.sendEmptyMessage(2);
    }

    /**
     * Streams one file over any existing copy in mSavePath, in chunks of up to 8192 bytes.
     */
    private void download(String name) throws IOException {
        try (InputStream in = new URL(mStrRootURL + name).openStream();
             OutputStream out = new FileOutputStream(mSavePath + name)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                mAllDownedSize += n;
                // One message 1 is sent per chunk, after the byte total has been raised.
                mMsgHandler.sendEmptyMessage(1);
            }
        }
    }
}
