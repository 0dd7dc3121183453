/*
 * Subclasses only name the value type. save finds that type's public non-static fields by
 * reflection (getFields includes inherited public ones) and uses them as columns. It writes a
 * names line when a file is started, then walks the header's nodes from next() until the walk
 * reaches a header again. The target file is fixed at construction.
 */
package com.dorrovan.mmm.utils.saver;

import com.dalrolio.capital.util.header.Header;
import com.dalrolio.capital.util.header.Node;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Saves the values of a {@link Header} to a file, one a line. Where the type has public instance
 * fields they are written as comma-separated columns under a line of their names; otherwise
 * each value's toString is written.
 */
public abstract class HeaderSaver<T> {

    private static final Logger log = Logger.getLogger(HeaderSaver.class);

    private final File file;

    public HeaderSaver(File file) {
        this.file = file;
    }

    /**
     * The class whose public instance fields become the columns; a class with none is written
     * through each value's toString.
     */
    protected abstract Class getType();

    public void save(Header<T> header, boolean append) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : getType().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fields.add(field);
            }
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(file, append));
            // A names line is written when overwriting, or when appending to an empty file.
            // Appending to a file that already has rows adds none. The file is already truncated
            // by the non-append FileWriter when length() is checked.
            if (!fields.isEmpty() && (!append || file.length() == 0)) {
                StringBuilder line = new StringBuilder();
                for (Field field : fields) {
                    line.append(line.length() == 0 ? "" : ",").append(field.getName());
                }
                writer.println(line);
            }
            // The walk stops on reaching a header node. An empty header therefore writes no rows,
            // though the names line may still be written.
            for (Node<T> node = header.next(); node.isNotHeader(); node = node.next()) {
                if (fields.isEmpty()) {
                    writer.println(node.value);
                    continue;
                }
                StringBuilder line = new StringBuilder();
                for (Field field : fields) {
                    // Column order follows getFields, whose order the JVM does not specify. Null
                    // field values are written as "null".
                    line.append(line.length() == 0 ? "" : ",").append(field.get(node.value));
                }
                writer.println(line);
            }
        } catch (IOException e) {
            // The file may be left partly written, and the writer is still closed in finally.
            log.error("error saving to " + file, e);
        } catch (IllegalAccessException e) {
            log.error("error saving to " + file, e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
