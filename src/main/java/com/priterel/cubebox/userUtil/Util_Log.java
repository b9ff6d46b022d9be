package com.priterel.cubebox.userUtil;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Appends lines to a text file under external storage: <dir>/<name><yyyyMMdd>.txt. The file is
 * opened on the first addLog and stays open until close().
 */
public class Util_Log {
    private final String TAG = "Util_Log";

    /**
     * Created lazily, only through the synchronized getInstance.
     */
    private static Util_Log instance;

    private String name = "";
    private String dir = "";
    private FileWriter writer;

    public static synchronized Util_Log getInstance() {
        if (instance == null) {
            instance = new Util_Log();
        }
        return instance;
    }

    public synchronized void init(String name, String dir) {
        // Closes first, so the next addLog opens a file with the new name and dir.
        close();
        this.name = name;
        this.dir = dir;
    }

    /**
     * @param isTime    puts the current time in front of the text
     * @param isNewLine ends the text with a line break
     * @param isLogcat  also writes the text to logcat
     */
    public synchronized void addLog(String str, boolean isTime, boolean isNewLine, boolean isLogcat) {
        if (isLogcat) Log.d(TAG, str);
        try {
            // The day in the file name is fixed when the file opens. Lines written after midnight
            // still go to the earlier day's file until close() or init.
            if (writer == null) {
                File folder = new File(Environment.getExternalStorageDirectory(), dir);
                folder.mkdirs();
                String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
                // true appends, so reopening on the same day continues the same file.
                writer = new FileWriter(new File(folder, name + day + ".txt"), true);
            }
            if (isTime) writer.write(new SimpleDateFormat("HH:mm:ss.SSS ").format(new Date()));
            writer.write(str);
            if (isNewLine) writer.write("\r\n");
            // Flushes each call, so the file holds every line even if close() is never reached.
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void close() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when close failed, so the next addLog opens a fresh writer.
        writer = null;
    }
}
