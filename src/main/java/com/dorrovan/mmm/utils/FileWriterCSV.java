/*
 * Collects CSV text in an in-memory StringWriter as fields and line breaks are added, then writes
 * it to the named file in one go in closeFile. Nothing reaches disk before closeFile, and each
 * call rewrites the file from the start.
 */
package com.dorrovan.mmm.utils;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.log4j.Logger;

public class FileWriterCSV {


    private String filename;
    private String seperator;
    private BufferedWriter out;
    Logger log = Logger.getLogger(FileWriterCSV.class);
    private StringWriter stringWriter;

    public FileWriterCSV(String filename, String seperator) {

        this.filename = filename;
        this.seperator = seperator;
        this.stringWriter = new StringWriter();
        this.out = new BufferedWriter(stringWriter);
    }

    public void closeFile() {

        try {
            // A write failure is only logged.
            Writer fileOut = new BufferedWriter(new FileWriter(filename));
            fileOut.write(stringWriter.toString());
            fileOut.flush();
            fileOut.close();
        } catch (IOException e) {
            log.error("error in closing to file:" + filename, e);
        }
    }

    public void addField(int field) {
        addField(new Integer(field).toString());
    }

    public void addField(float field) {
        addField(new Float(field).toString());
    }

    public void addField(String field) {
        // Every field, including the last in a row, is followed by the separator, so 1 and 2 with
        // "," become "1,2," before the line break.
        stringWriter.write(field + seperator);
    }

    public void addline(String field) {
        stringWriter.write(field + seperator);
    }

    public void newLine() {
        stringWriter.write("\r\n");

    }
}
