package com.dalrozo.vj.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrozo.vj.VjTestBase;
import com.dalrozo.vj.download.DownloadBlock;
import com.dalrozo.vj.model.DownloadData;

import java.util.ArrayList;

import org.junit.Test;

/** The task wall's download store: a download row per package, and the block progress a download resumes from. */
public class DownloadDaoTest extends VjTestBase {

	/**
	 * The countDown value is stored through setReportUrl, and the checks read it back through
	 * getReportUrl.
	 */
	private static DownloadData row(String pkg, String countDown) {
		DownloadData d = new DownloadData();
		d.setPackageName(pkg);
		d.setAdunitId("21");
		d.setUrl("http://h/vj/apk/21");
		d.setSavePath("/sd/vj/download");
		d.setFileName(pkg + ".apk");
		d.setReportUrl(countDown);
		return d;
	}

	@Test
	public void storesAndFindsADownloadByPackage() {
		DownloadDao dao = DownloadDao.getInstance(app);
		assertNull(dao.findByPackageName("com.example.ledger"));
		dao.insert(row("com.example.ledger", "180"));
		// An apostrophe in the package name checks that inserts and lookups hold when the value
		// has a quote.
		dao.insert(row("it's.quoted", "0"));
		DownloadData found = dao.findByPackageName("com.example.ledger");
		assertEquals("21", found.getAdunitId());
		assertEquals("180", found.getReportUrl());
		// The file path is the save path and the file name joined with "/".
		assertEquals("/sd/vj/download/com.example.ledger.apk", found.getFilePath());
		assertEquals(1, found.getDownloadStatus()); // downloading
		assertEquals("0", dao.findByPackageName("it's.quoted").getReportUrl());

		dao.updateState("com.example.ledger", 3);
		dao.insert(row("it's.quoted", "5")); // the same package replaces its row
		// The replaced row is back at status 1 and the ledger row is still at 3, so inserting
		// again resets the status.
		assertEquals(1, dao.findByStatus(3).size());
		assertEquals(1, dao.findByStatus(1).size());
		assertEquals("5", dao.findByPackageName("it's.quoted").getReportUrl());
		dao.deleteByPackageName("com.example.ledger");
		assertNull(dao.findByPackageName("com.example.ledger"));
		// Deleting a package's row also removes it from the status queries.
		assertTrue(dao.findByStatus(3).isEmpty());
	}

	@Test
	public void aDownloadIsFinishedOnlyWhenEveryBlockIsComplete() {
		DownloadDao dao = DownloadDao.getInstance(app);
		String url = "http://h/vj/apk/21";
		// With no blocks saved, a download counts as unfinished.
		assertFalse(dao.isFinished(url)); // no blocks
		ArrayList<DownloadBlock> blocks = new ArrayList<DownloadBlock>();
		for (int i = 0; i < 2; i++) {
			DownloadBlock b = new DownloadBlock();
			b.setUrl(url);
			b.setThreadId(i);
			blocks.add(b);
		}
		dao.saveBlocks(blocks);
		// Block 1 reaches 700 and is marked complete, but block 0 is not, so the download is still
		// unfinished.
		dao.updateBlock(url, 1, 700, 1);
		assertFalse(dao.isFinished(url));
		assertEquals(700, dao.getBlocks(url).get(1).getDownloadLength());
		dao.updateBlock(url, 0, 500, 1);
		assertTrue(dao.isFinished(url));
		// Blocks are kept by url, so another apk's url has none.
		assertFalse(dao.isFinished("http://h/vj/apk/22"));
		dao.deleteBlocks(url);
		assertTrue(dao.getBlocks(url).isEmpty());
	}
}
