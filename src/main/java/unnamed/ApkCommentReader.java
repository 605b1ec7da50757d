/*
 * Reads a text block appended to the end of the app's own installed package file. The file must
 * end with a fixed five-byte marker; just before it sits a two-byte little-endian length, and that
 * many bytes before the length are returned as a UTF-8 string. readApkComment finds the package
 * path from the Context and passes it through readComment to readZipComment.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用于读取 Apk 中的注释
 */
public final class ApkCommentReader {
    private static final String TAG = ApkCommentReader.class.getSimpleName();

    /**
     * getPackageCodePath gives the path of the running app's own package, so the block is read
     * from the installed copy.
     */
    public static String readApkComment(final Context context) throws Exception {
        String sourceApk = context.getPackageCodePath();

        return ZipCommentReader.readComment(new File(sourceApk));
    }

    public static final class ZipCommentReader {
        /**
         * Must match the last five bytes of the file exactly, byte by byte.
         */
        static final byte[] MAGIC = {0x21, 0x5A, 0x58, 0x4B, 0x21};

        private static boolean hasMagic(byte[] bytes) {
            if (bytes.length != MAGIC.length) {
                return false;
            }

            for (int i = 0; i < MAGIC.length; ++i) {
                if (bytes[i] != MAGIC[i]) {
                    return false;
                }
            }
            return true;
        }

        private static String readZipComment(File file) throws IOException {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "r");
                final long fileLength = raf.length();

                final byte[] magicBuf = new byte[5];

                raf.seek(fileLength - magicBuf.length);
                raf.readFully(magicBuf);

                if (!hasMagic(magicBuf)) {
                    throw new IOException("zip comment magic bytes not found");
                }
                // The two length bytes sit just before the marker: for a 1000-byte file the marker
                // is bytes 995 to 999, the length is bytes 993 to 994, and a length of 20 makes
                // the text bytes 973 to 992.
                long pos = fileLength - magicBuf.length - 2;
                raf.seek(pos);
                final byte[] lengthbuf = new byte[2];
                raf.readFully(lengthbuf);

                short length = ByteBuffer.wrap(lengthbuf).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
                // Only a positive short reaches the read; zero, or two bytes that read as
                // negative, throw instead.
                if (length > 0) {
                    pos = pos - length;
                    raf.seek(pos);

                    byte[] data = new byte[length];
                    raf.readFully(data);
                    return new String(data, "UTF-8");
                } else {
                    throw new IOException("zip comment content not found");
                }
            } finally {
                if (raf != null) {
                    raf.close();
                }
            }
        }

        public static String readComment(File file) throws IOException {
            return readZipComment(file);
        }
    }
}
