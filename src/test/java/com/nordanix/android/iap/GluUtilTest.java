/*
 * Checks GluUtil's secure file round trip: values written to the temporary file read back
 * unchanged from the saved file, and a single changed bit makes verification fail.
 */
package com.nordanix.android.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class GluUtilTest
{
	@Test
	public void savedSecureFileReadsBackAndFailsOnceChanged() throws Exception
	{
		IAPJava.m_activity = Robolectric.buildActivity(Activity.class).get();
		// 151 chars ending in a non-ASCII char, so the test covers both a long string and
		// multi-byte text.
		String longText = "x".repeat(150) + "\u00e9";
		FileOutputStream fos = new FileOutputStream(GluUtil.getTmpSecureFile());
		GluUtil.writeString(fos, longText);
		GluUtil.writeInt(fos, -5);
		// A negative value that needs more than 32 bits.
		GluUtil.writeLong(fos, -(1L << 40) - 7);
		GluUtil.writeBoolean(fos, true);
		GluUtil.writeBoolean(fos, false);
		fos.close();

		File file = new File(GluUtil.getSecureSaveDirectory() + "record");
		assertTrue(GluUtil.saveSecureFile(file));
		// saveSecureFile leaves no temporary file behind.
		assertFalse(GluUtil.getTmpSecureFile().exists());
		assertTrue(GluUtil.verifySecureFile(file));

		FileInputStream fis = GluUtil.getFISCrc32(file);
		assertEquals(longText, GluUtil.readString(fis));
		assertEquals(-5, GluUtil.readInt(fis));
		assertEquals(-(1L << 40) - 7, GluUtil.readLong(fis));
		assertTrue(GluUtil.readBoolean(fis));
		assertFalse(GluUtil.readBoolean(fis));
		fis.close();

		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(20);
		int b = raf.read();
		raf.seek(20);
		// Flips only the low bit of byte 20.
		raf.write(b ^ 1);
		raf.close();
		assertFalse(GluUtil.verifySecureFile(file));
	}
}
