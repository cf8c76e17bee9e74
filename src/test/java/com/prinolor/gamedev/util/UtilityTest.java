/*
 * Tests Utility's install helpers against the Robolectric app context. It checks unpacking a zip
 * stream into assassin-js in the files dir, copying a raw resource only when it is missing,
 * leaving an external game folder that already holds files untouched, and mapping the external
 * storage state to 1, 0 or -1.
 */
package com.prinolor.gamedev.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import com.prinolor.gamedev.ui.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void unpackSkipsEntriesOutsideAndOverwrites() throws Exception {
		// Old content in a.txt lets the test tell an overwrite from a skipped entry.
		File target = new File(ctx.getFilesDir(), "assassin-js");
		target.mkdir();
		Files.write(new File(target, "a.txt").toPath(), "old".getBytes());

		// The ../ entry climbs out of the target and must not be written; dir/ becomes a folder,
		// and a.txt replaces "old" with its name.
		assertTrue(Utility.getResource(ctx, zip("../outside.txt", "a.txt", "dir/", "dir/b.txt")));
		assertFalse(new File(ctx.getFilesDir(), "outside.txt").exists());
		assertArrayEquals("a.txt".getBytes(), Files.readAllBytes(new File(target, "a.txt").toPath()));
		assertTrue(new File(target, "dir/b.txt").isFile());
		// A null stream gives false rather than throwing.
		assertFalse(Utility.getResource(ctx, null));
	}

	@Test
	public void rawResourceIsCopiedOnlyOnce() throws Exception {
		// With no Font file yet and resource id 0, the call reports false.
		assertFalse(Utility.getRawResource(ctx, "Font", 0));
		File font = new File(ctx.getFilesDir(), "Font");
		Files.write(font.toPath(), "kept".getBytes());
		// An existing Font file counts as copied: true comes back and "kept" is not written over.
		assertTrue(Utility.getRawResource(ctx, "Font", R.raw.font));
		assertArrayEquals("kept".getBytes(), Files.readAllBytes(font.toPath()));
	}

	@Test
	public void gameIsNotUnpackedIntoAFolderWithFiles() throws Exception {
		File game = new File(Environment.getExternalStorageDirectory(), "assassin-js");
		game.mkdirs();
		new File(game, "saved.txt").createNewFile();
		// With only a context the game goes to external storage; a folder already holding a file
		// is left as is, and the call still returns true.
		assertTrue(Utility.getResource(ctx));
		assertFalse(new File(game, "main.js").exists());
		// checkMainFile is true for the existing saved.txt and false for the main.js that was
		// never unpacked.
		assertTrue(Utility.checkMainFile(new File(game, "saved.txt").getPath()));
		assertFalse(Utility.checkMainFile(new File(game, "main.js").getPath()));
	}

	@Test
	public void externalMediaStates() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(1, Utility.checkExternalMedia());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertEquals(0, Utility.checkExternalMedia());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// A removed card maps to -1, the third of the three states.
		assertEquals(-1, Utility.checkExternalMedia());
	}

	/** A zip whose files hold their own names. */
	private static ByteArrayInputStream zip(String... names) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (String name : names) {
			zip.putNextEntry(new ZipEntry(name));
			// Entries ending in / are directories and get no data.
			zip.write(name.endsWith("/") ? new byte[0] : name.getBytes());
		}
		zip.close();
		// The stream starts at the first byte, so the whole zip is read.
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
