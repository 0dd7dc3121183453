/*
 * Moves files into and out of zip archives on disk, reads one archive entry as text, and zips a
 * string into an in-memory byte array and back. The disk methods build the archive name as path +
 * fileName + ".zip" by plain concatenation, so path must already end with a separator, and pkUnZip
 * writes entries under that same path through resolveEntry. Disk failures surface as
 * PlatformException wrapping the cause, while the two string methods print the stack trace
 * instead.
 */
package com.dalrolio.capital.util.zip;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    /**
     * Writes one flat archive holding every listed file: each name is split at its last backslash,
     * the tail becomes the entry name and the full name is opened for reading, so
     * "C:\\data\\a.csv" becomes entry "a.csv"; two files with the same tail make putNextEntry fail
     * with a ZipException, reported as PlatformException.
     */
    public static void pkZip(List<String> files, String fileName, String path) {
        byte[] buf = new byte[1024];
        String outFileName = path + fileName + ".zip";
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(outFileName));
            for (String filename : files) {
                int lastIndex = filename.lastIndexOf("\\");
                String filePath = filename.substring(0, lastIndex) + "\\";
                String file = filename.substring(lastIndex + 1, filename.length());
                FileInputStream in = new FileInputStream(filePath + file);
                out.putNextEntry(new ZipEntry(file));
                int len;
                // Copies in 1024-byte chunks; read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.closeEntry();
                in.close();
            }
            out.close();
        } catch (IOException e) {
            throw new PlatformException("error in pk Zip for file name" + outFileName, ExceptionSeverity.error, e);
        }
    }

    /**
     * Extracts every entry with a non-empty name into files under path, keeping each entry's
     * stored name; entries are handled in stream order and the loop stops when getNextEntry
     * returns null.
     */
    public static void pkUnZip(String fileName, String path) {
        String inFilename = path + fileName + ".zip";
        try {
            ZipInputStream zipinputstream;
            ZipEntry zipentry;
            zipinputstream = new ZipInputStream(new FileInputStream(inFilename));
            do {
                zipentry = zipinputstream.getNextEntry();
                if (zipentry == null) break;
                if (zipentry.getName().length() > 0) {
                    // resolveEntry throws IOException for a name that resolves outside path, which
                    // aborts the whole extraction as a PlatformException; files already written
                    // stay on disk.
                    OutputStream out = new FileOutputStream(resolveEntry(path, zipentry.getName()));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = zipinputstream.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    out.close();
                }
            } while (zipentry != null);
            zipinputstream.close();

        } catch (IOException e) {
            throw new PlatformException("error in pkUnZip for file name" + inFilename, ExceptionSeverity.error, e);
        }
    }

    /**
     * Returns the canonical file for path + entryName only if it lies inside the directory that
     * path names. Appending "x" and taking the parent turns "/tmp/out/" into "/tmp/out"; an entry
     * "../a.txt" canonicalises to "/tmp/a.txt", which Path.startsWith rejects because it compares
     * whole name elements, so "/tmp/outer" would not pass either.
     */
    private static File resolveEntry(String path, String entryName) throws IOException {
        File base = new File(path + "x").getCanonicalFile().getParentFile();
        File target = new File(path + entryName).getCanonicalFile();
        if (base == null || !target.toPath().startsWith(base.toPath())) {
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        }
        return target;
    }

    /**
     * Returns the content of the entry whose name equals innerFileName ignoring case, decoded with
     * the platform default charset, or null when none matches; the scan continues after a match,
     * so with several matches the last wins, and any exception becomes a PlatformException.
     */
    public static String readFromZip(String fileName, String path, String innerFileName) {
        String inFilename = path + fileName + ".zip";
        int BUFFER = 2048;
        String res = null;
        try {
            BufferedOutputStream dest = null;
            FileInputStream fis = new FileInputStream(inFilename);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                if (entry.getName().equalsIgnoreCase(innerFileName)) {

                    byte data[] = new byte[BUFFER];
                    ByteArrayOutputStream fos = new ByteArrayOutputStream();
                    dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    //close the output streams
                    dest.flush();
                    dest.close();
                    res = fos.toString();
                }
            }
            zis.close();
            return res;
        } catch (Exception e) {
            throw new PlatformException("error in reading from Zip file name" + innerFileName, ExceptionSeverity.error, e);
        }
    }

    /**
     * Zips message into a single in-memory entry named "zip", using the platform default charset;
     * on IOException the trace is printed and whatever was already written is returned.
     */
    public static byte[] pkStringZip(String message) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            ZipOutputStream out = new ZipOutputStream(byteArrayOutputStream);
            ZipEntry entry = new ZipEntry(("zip"));
            out.putNextEntry(entry);

            byte[] bytes = message.getBytes();
            out.write(bytes, 0, bytes.length);

            out.closeEntry();

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toByteArray();
    }


    /**
     * Reads only the first entry of a zip made by pkStringZip and decodes it with the platform
     * default charset, returning null on IOException.
     */
    public static String pkUnStringZip(byte[] message) {
        int BUFFER = message.length;

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(message);
        BufferedOutputStream dest;

        ByteArrayOutputStream fos = null;
        try {
            ZipInputStream zipInputStream = new ZipInputStream(byteArrayInputStream);
            zipInputStream.getNextEntry();
            fos = new ByteArrayOutputStream();
            dest = new BufferedOutputStream(fos, BUFFER);
            byte data[] = new byte[BUFFER];

            // Copies one byte per read; read returns -1 at the end of the entry, ending the loop,
            // so only data[0] is ever used.
            while (zipInputStream.read(data, 0, 1) > 0) {
                dest.write(data, 0, 1);
            }

            //close the output streams
            dest.flush();
            dest.close();
            zipInputStream.closeEntry();

            byteArrayInputStream.close();
            return fos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Round-trips a repetitive multi-line text through pkStringZip and pkUnStringZip, printing
     * both byte lengths and the restored text.
     */
    public static void main(String[] args) {

        String message1 = "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1test1\n"
                + "endendendendendendendendendendendendendendendendendendendendendendendendendendendendendendendendendend\n";

        System.out.println("message1 length" + message1.getBytes().length);
        byte[] bytes = ZipUtils.pkStringZip(message1);
        System.out.println("message2 length" + bytes.length);
        System.out.println(ZipUtils.pkUnStringZip(bytes));

        System.out.println("end");

    }


}
