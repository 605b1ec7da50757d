package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Makes the image code shown on the register/login form and remembers its text.
 */
public final class CaptchaManager {
    /**
     * Leaves out 0, 1, i, l and o, which are easy to mistake for each other.
     */
    private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz"
            .toCharArray();
    private static final int LENGTH = 4;
    private static final int WIDTH = 120;
    private static final int HEIGHT = 48;

    private static CaptchaManager instance;

    private final Random random = new Random();
    private String captchaText;

    /**
     * Created on first use; synchronized so two threads cannot end up with two instances.
     */
    public static synchronized CaptchaManager getInstance() {
        if (instance == null) {
            instance = new CaptchaManager();
        }
        return instance;
    }

    /**
     * Draws a new code (and so replaces the one getCaptchaText returns).
     */
    public Bitmap getCaptchaBitmap() {
        StringBuilder sb = new StringBuilder(LENGTH);
        for (int i = 0; i < LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        // Stored before drawing, so getCaptchaText always matches the bitmap this call returns.
        captchaText = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xEE, 0xEE, 0xEE));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        float x = 10;
        for (int i = 0; i < LENGTH; i++) {
            // Channels below 160 keep the glyphs darker than the light grey background.
            paint.setColor(Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160)));
            // Baseline 31.2 plus 0 to 8 px (HEIGHT / 5 = 9 gives nextInt values 0 to 8) for HEIGHT
            // 48.
            float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 5);
            canvas.drawText(String.valueOf(captchaText.charAt(i)), x, y, paint);
            // Step of 25 px, (120 - 20) / 4, so the glyphs start at x = 10, 35, 60 and 85.
            x += (WIDTH - 20) / LENGTH;
        }
        paint.setStrokeWidth(2);
        // Three random noise lines drawn over the text.
        for (int i = 0; i < 3; i++) {
            paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH),
                    random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    /** The text of the last code drawn; null before the first. */
    public String getCaptchaText() {
        return captchaText;
    }
}
