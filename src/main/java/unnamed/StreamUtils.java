package unnamed;

import com.xd.sdk.utils.FileUtils;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class StreamUtils {

    /**
     * Reads the whole stream as UTF-8 text and closes it (FileUtils.readInputStream); null for no
     * stream.
     */
    public static String readString(InputStream in) {
        byte[] bytes = FileUtils.readInputStream(in);
        // Decodes as UTF-8 whatever the platform default is; a null result passes through as null.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
