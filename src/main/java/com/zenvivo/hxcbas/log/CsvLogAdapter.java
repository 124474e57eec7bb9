package com.zenvivo.hxcbas.log;

/**
 * Writes every line to the CSV log file.
 */
public class CsvLogAdapter extends FormatLogAdapter {

    public CsvLogAdapter(CsvFormatStrategy formatStrategy) {
        super(formatStrategy);
    }
}
