/*
 * Stores small records in the app's private directory with a checksum, and reads and writes
 * primitive values on file streams. Data is first written to the shared temporary file from
 * getTmpSecureFile. saveSecureFile then rewrites the target as an 8-byte big-endian CRC32 of that
 * data followed by the data, and deletes the temporary file. verifySecureFile recomputes the CRC32
 * over everything after the first 8 bytes and compares it with the stored header. Ints and longs
 * are big-endian, booleans take one byte, and strings are little-endian UTF-16 code units ending
 * in two zero bytes. IAPJava.m_activity must be set before any directory lookup.
 */
package com.nordanix.android.iap;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;

public class GluUtil
{

    // Callers may pass a path that either ends with a '/' or doesn't. The filePathNoEnder function cleans up the path string and
    // returns something sensible (falling back to "." for null or empty paths) so the file path functions don't try to access the
    // top of the file volume. The filePathWithEnder function cleans up the path string and returns something that ends with a '/' character.
    public static final String filePathNoEnder(String iPath)
    {
        String path = iPath;
        if (path == null || path.equals(""))
        {
            path = ".";
        }
        else if (path.endsWith("/"))
        {
            // Only one trailing slash is removed, so "data/" becomes "data" but "a//" becomes
            // "a/"; a lone "/" trims to "" and falls back to "." below.
            path = path.substring(0, path.length() - 1);
            if (path == null || path.equals(""))
            {
                path = ".";
            }
        }
        return path;
    }

    /**
     * Always adds exactly one '/' after filePathNoEnder's trim, so null gives "./" and "dir/"
     * gives "dir/".
     */
    public static final String filePathWithEnder(String iPath)
    {
        String path = filePathNoEnder(iPath);
        return path + "/";
    }

    /**
     * getDir("etc", MODE_PRIVATE) returns the app-private directory, creating it if needed, and
     * throws NullPointerException if IAPJava.m_activity is still null. The result ends in '/', so
     * callers can append a file name directly, as getTmpSecureFile does.
     */
    public static String getSecureSaveDirectory()
    {
        String record_save_dir;
        File file_dir;

        // Firstly, we need to obtain a path for the IAP records.
        file_dir = IAPJava.m_activity.getDir("etc", Context.MODE_PRIVATE);
        record_save_dir = file_dir.getAbsolutePath();
        record_save_dir = filePathWithEnder(record_save_dir);

        return record_save_dir;
    }

    /**
     * Returns a stream already past the 8-byte checksum header written by saveSecureFile, so reads
     * start at the payload; the caller must close it.
     */
    public static FileInputStream getFISCrc32(File file) throws Exception
    {
        // Create the actual input stream...
        FileInputStream fis = new FileInputStream(file);

        // NOTE: We skip the first LONG, because that is where the checksum is stored, and it would throw
        // the CRC32-read calculation off if we didn't skip over it.
        fis.skip(8);
        return fis;
    }

    /**
     * Every save goes through the same fixed "tmp" name, so only one record can be staged at a
     * time.
     */
    public static File getTmpSecureFile()
    {
        return new File(getSecureSaveDirectory() + "tmp");
    }

    /**
     * Precondition: the caller has already written the payload to getTmpSecureFile(). Returns
     * false if that file is missing or any step throws.
     */
    public static boolean saveSecureFile(File file)
    {
        File src_file;
        boolean result;
        byte[] byte_array;
        CRC32 crc;

        result = false;

        // Obtain the input file...
        src_file = getTmpSecureFile();
        if (!src_file.exists())
        {
            Debug.log("No file to copy...");
        }
        else
            try
            {
                byte_array = getFileContentsAsByteArray(src_file);

                // Grab the checksum...
                crc = new CRC32();
                crc.update(byte_array);
                // A CRC32 value fits in 32 bits, so the upper four bytes writeLong emits are
                // always zero.
                long checksum = crc.getValue();

                // Overwrite the target file with an 8-byte checksum at the beginning,
                // followed by the contents of the temporary file.
                FileOutputStream fos = new FileOutputStream(file, false);
                writeLong(fos, checksum);
                writeByteArray(fos, byte_array);
                fos.close();

                // Remove the original file, we don't need it anymore...
                src_file.delete();

                result = true;
            }
            catch (Exception e)
            {
                Debug.log("Error saving file... ", e);
            }
        return result;
    }

    /**
     * Returns false for a missing file, a read error or a checksum mismatch; only a matching
     * header gives true.
     */
    public static boolean verifySecureFile(File file)
    {
        byte[] byte_array;
        CRC32 crc;

        boolean result = false;

        if (!file.exists())
        {
            Debug.log("No file to check...");
        }
        else
            try
            {
                // We are simply going to NOT include the first eight bytes of the file,
                // because that is where we're expecting our checksum to live.
                byte_array = getFileContentsAsByteArray(file, 8);
                crc = new CRC32();
                crc.update(byte_array);
                long desired_checksum = crc.getValue();

                // Now obtain the stored checksum from our INPUT file...
                FileInputStream fis = new FileInputStream(file);
                long real_checksum;
                try
                {
                    // Reads the first 8 bytes big-endian, in the order writeLong wrote them.
                    real_checksum = readLong(fis);
                }
                finally
                {
                    fis.close();
                }

                // The file is valid only if both checksums match.
                if (desired_checksum == real_checksum)
                    result = true;
            }
            catch (Exception e)
            {
                Debug.log("Error with something...", e);
            }

        // Done!
        return result;
    }

    public static byte[] getFileContentsAsByteArray(File file) throws Exception
    {
        return getFileContentsAsByteArray(file, 0);
    }

    // Let's try not to call this on files >8K in size...
    public static byte[] getFileContentsAsByteArray(File file, int skip_bytes) throws Exception
    {

        // Size above which a warning is logged.
        int BUFFER_SIZE = 8192;

        if ((file.length() - skip_bytes) > BUFFER_SIZE)
        {
            Debug.log("Warning: Trying to get BA file contents of excessively large file may fail.");
        }

        // Create the input stream...
        FileInputStream fis = new FileInputStream(file);
        try
        {
            byte[] byte_array = new byte[(int) file.length() - skip_bytes];

            // Now set to the appropriate file cursor position, if necessary.
            if (skip_bytes != 0)
            {
                fis.skip(skip_bytes);
            }

            // Read the input stream...
            fis.read(byte_array);
            return byte_array;
        }
        finally
        {
            fis.close();
        }
    }

    /**
     * Big-endian: 0x01020304 is written as 01 02 03 04; readInt reverses it.
     */
    public static void writeInt(FileOutputStream fos, int iVal) throws Exception
    {
        fos.write((iVal >> 24) & 0xFF);
        fos.write((iVal >> 16) & 0xFF);
        fos.write((iVal >> 8) & 0xFF);
        fos.write(iVal & 0xFF);
    }

    public static long readLong(FileInputStream fis) throws Exception
    {
        // Each byte is cast to long before shifting, because shifts of 32 or more on an int would
        // wrap around and lose the upper bytes.
        return (long) fis.read() << 56 | (long) fis.read() << 48 | (long) fis.read() << 40 | (long) fis.read() << 32 | (long) fis.read() << 24 | (long) fis.read() << 16 | (long) fis.read() << 8 | fis.read();
    }

    public static void writeLong(FileOutputStream fos, long lVal) throws Exception
    {
        fos.write((int) (lVal >> 56) & 0xFF);
        fos.write((int) (lVal >> 48) & 0xFF);
        fos.write((int) (lVal >> 40) & 0xFF);
        fos.write((int) (lVal >> 32) & 0xFF);
        fos.write((int) (lVal >> 24) & 0xFF);
        fos.write((int) (lVal >> 16) & 0xFF);
        fos.write((int) (lVal >> 8) & 0xFF);
        fos.write((int) lVal & 0xFF);
    }

    public static int readInt(FileInputStream fis) throws Exception
    {
        // Plain int shifts are enough here because the largest shift is 24.
        return fis.read() << 24 | fis.read() << 16 | fis.read() << 8 | fis.read();
    }

    public static void writeBoolean(FileOutputStream fos, boolean bVal) throws Exception
    {
        // readBoolean treats only a byte value of 1 as true.
        fos.write(bVal ? 1 : 0);
    }

    public static boolean readBoolean(FileInputStream fis) throws Exception
    {
        return fis.read() == 1;
    }

    public static void writeByteArray(FileOutputStream fos, byte[] baVal) throws Exception
    {
        fos.write(baVal);
    }

    public static void readByteArray(FileInputStream fis, byte[] ba) throws Exception
    {
        fis.read(ba);
    }


    /**
     * Each char becomes two bytes, low byte first, so "A" (0x0041) is written as 41 00 followed by
     * the 00 00 terminator. A null string writes only the terminator.
     */
    public static void writeString(FileOutputStream fos, String val) throws Exception
    {
        if (val != null)
        {
            // Encode a character in little-endian format (low-byte, then high-byte).
            char[] val_ca = val.toCharArray();
            byte[] val_ba = new byte[val_ca.length << 1];
            for (int j = 0; j < val_ca.length; j++)
            {
                val_ba[j << 1] = (byte) (val_ca[j] & 0xFF);
                // char >> 8 gives the high byte; j << 1 | 1 is the odd slot right after the low
                // byte.
                val_ba[j << 1 | 1] = (byte) (val_ca[j] >> 8);
            }

            writeByteArray(fos, val_ba);
        }

        // Write a null-character so we can tell when to stop when we're reading the string back.
        fos.write(0);
        fos.write(0);
    }

    /**
     * Collects chars in a 100-char buffer and appends it to val each time it fills. It stops on a
     * zero char or at end of stream, even after a lone low byte. For example, 250 chars give two
     * full flushes and a final 50-char append.
     */
    public static String readString(FileInputStream fis) throws Exception
    {
        String val = "";
        char[] c_arry = new char[100];
        int i = 0;
        int low_byte, high_byte;

        while (true)
        {
            // Arrays are aligned on little-endian format, array index 0 is low-byte.
            if ((low_byte = fis.read()) == -1)
                break;

            if ((high_byte = fis.read()) == -1)
                break;

            c_arry[i] = (char) ((high_byte << 8) | low_byte);
            if (c_arry[i] == 0)
                break;

            i++;
            if (i == c_arry.length)
            {
                val = val + new String(c_arry);
                i = 0;
            }
        }

        if (i != 0)
            val = val + new String(c_arry, 0, i);

        // An empty result becomes null, so both null and "" written by writeString read back as
        // null.
        if (val.equals(""))
            val = null;

        return val;
    }


}
