package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.eltelio.fx.R;
import kf156.application.MyApplication;
import testsupport.Await;

/**
 * ImageLoader fetching a PNG from a local HTTP server: the placeholder shows first, then the
 * decoded image.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

	@Test
	public void loadsAServedBitmapIntoTheImageViewAfterThePlaceholder() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 12×8 image built at run time, so the decoded size proves that the served bytes, not
		// the placeholder, reached the view.
		ImageIO.write(new BufferedImage(12, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 on loopback: the JDK server picks a free port, read back through getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/head.png", ex -> {
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			assertTrue(app instanceof MyApplication); // the manifest's Application sets the image cache folder
			ImageView view = new ImageView(app);
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/head.png";

			ImageLoader.with(app).load(url).placeholder(R.drawable.default_icon).into(view);
			// The placeholder is set at once, before any network reply.
			assertEquals(R.drawable.default_icon, shadowOf(view.getDrawable()).getCreatedFromResId());

			// Also requires a drawable not made from the placeholder resource, since a
			// BitmapDrawable alone could still be the placeholder.
			Await.until(() -> view.getDrawable() instanceof BitmapDrawable
					&& shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.default_icon, "the served image");
			Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
			assertEquals(12, bitmap.getWidth());
			assertEquals(8, bitmap.getHeight());
		} finally {
			// stop(0) closes the server at once, with no grace period for open exchanges.
			server.stop(0);
		}
	}
}
