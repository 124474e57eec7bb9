/*
 * FormatStrategy that appends each line to a CSV file in the application's files directory,
 * reopening the file in append mode on every call. It writes nothing while AppContext has no
 * application yet, and I/O errors are swallowed.
 */
package com.zenvivo.hxcbas.log;

import android.app.Application;

import com.zenvivo.hxcbas.util.AppContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends "time,priority,tag,message" lines to files/hx_cbas_log.csv of the application (quotes
 * in the message doubled, the message quoted).
 */
public final class CsvFormatStrategy implements FormatStrategy {
    private final String tag;

    private CsvFormatStrategy(Builder builder) {
        this.tag = builder.tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        Application application = AppContext.INSTANCE.getApplication();
        if (application == null) {
            return;
        }
        File file = new File(application.getFilesDir(), "hx_cbas_log.csv");
        try (Writer writer = new FileWriter(file, true)) {
            // The tag written is the one given to the Builder, and the priority is the numeric
            // level. Doubling quotes keeps a message with quotes or commas inside one field; e.g.
            // say "hi" becomes "say ""hi""".
            writer.write(System.currentTimeMillis() + "," + priority + "," + this.tag + ",\""
                    + message.replace("\"", "\"\"") + "\"\n");
        } catch (IOException ignored) {
            // logging must not fail the caller
        }
    }

    public static final class Builder {
        private String tag = "HX_CBAS";

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public CsvFormatStrategy build() {
            return new CsvFormatStrategy(this);
        }
    }
}
