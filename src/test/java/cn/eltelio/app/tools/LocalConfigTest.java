package cn.eltelio.app.tools;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login kept on the device (LocalConfig) saves encrypted and loads back; a damaged file is dropped. */
@RunWith(RobolectricTestRunner.class)
public class LocalConfigTest {

	/**
	 * The account is stored encrypted: the readback gets every value, while the raw file never
	 * holds the email in plain text.
	 */
	@Test
	public void theLoginSavesEncryptedAndLoadsBackThenClears() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocalConfig lc = new LocalConfig();
		lc.hosts = new String[] { "http://one.example/", "http://two.example/" };
		lc.email = "860000000000001";
		lc.saveAccount("amy@example.com", "pw-md5");

		LocalConfig back = LocalConfig.load(app);
		assertArrayEquals(lc.hosts, back.hosts);
		assertEquals("860000000000001", back.email);
		assertEquals("amy@example.com", back.userAccount);
		assertEquals("pw-md5", back.password);
		File file = new File(app.getFilesDir().getAbsolutePath() + "close_press.png");
		// ISO_8859_1 maps every byte to one char, so the plain email would show up here if it were
		// written unencrypted.
		assertFalse(new String(Files.readAllBytes(file.toPath()), ISO_8859_1).contains("amy@example.com"));

		// A third-party login replaces the account login: userAccount comes back null.
		back.saveThirdParty("qq", "open-1", "token-1");
		back = LocalConfig.load(app);
		assertNull(back.userAccount);
		assertEquals("open-1", back.openUserId);
		back.clear();
		back = LocalConfig.load(app);
		assertNull(back.openUserId);
		assertEquals("860000000000001", back.email); // the device values stay

		// A file that cannot be read back makes load return null and delete the file.
		Files.write(file.toPath(), new byte[] { 0, 0, 0, 9, 1 });
		assertNull(LocalConfig.load(app));
		assertFalse(file.exists());
	}
}
