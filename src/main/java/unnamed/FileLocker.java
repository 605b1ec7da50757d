/*
 * Treats files in a fixed app directory as cross-process locks using java.nio file locks. isLocked
 * probes by taking the lock and releasing it at once, while lockFile blocks until it owns the lock
 * and hands it back. Both first build the path and create the directory and file when missing.
 */
package unnamed;

import com.xd.sdk.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public final class FileLocker {
    /**
     * The mkdirs result is unchecked; the name is appended right after the trailing slash.
     */
    private static String getLockFilePath(String lockName) {
        File f = new File("/data/data/cn.eltelio.fx/files/");
        if (!f.exists()) {
            L.e("files dir not exists");
            f.mkdirs();
        }
        String path = "/data/data/cn.eltelio.fx/files/";
        return path + lockName;
    }

    private static void ensureFileExists(String lockPath) {
        File f = new File(lockPath);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // True when the lock could not be taken, i.e. it is held elsewhere
    public static boolean isLocked(String lockName) {
        // Starts as true, so any IOException or other exception reports locked, including
        // OverlappingFileLockException when this JVM already holds the lock; only a
        // FileNotFoundException or a granted lock yields false.
        boolean isLocked = true;
        String lockPath = getLockFilePath(lockName);
        ensureFileExists(lockPath);
        try (FileOutputStream fstream = new FileOutputStream(lockPath)) {
            FileLock lock = fstream.getChannel().tryLock();
            if(lock != null) {
                lock.release();
            }
            L.e(lock);
            if (lock != null) {
                isLocked = false;
            }
        } catch (FileNotFoundException e) {
            L.e(e);
            isLocked = false;
        } catch (IOException e) {
            L.e(e);
        } catch (Exception e) {
            L.e(e);
        }
        return isLocked;
    }

    public static FileLock lockFile(String lockName) {
        String lockPath = getLockFilePath(lockName);
        ensureFileExists(lockPath);
        try {
            // The stream is left open, since closing its channel would release the lock; the
            // caller must call release() when done.
            FileOutputStream fstream = new FileOutputStream(lockPath);
            FileLock lock = fstream.getChannel().lock();
            L.e(lock);
            return lock;
        } catch (FileNotFoundException e) {
            L.e(e);
        } catch (IOException e) {
            L.e(e);
        }
        return null;
    }
}
