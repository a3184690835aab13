/*
 * Serializable record of one history entry with public title, path, summary and timestamp fields,
 * filled either field by field after the no-argument constructor or all at once.
 */
package com.dallevex.mcfloat.model;

import java.io.Serializable;

public class HistoryEntry implements Serializable {
    public String title;
    public String path;
    public String summary;
    public long timestamp;

    public HistoryEntry() {
        super();
    }

    public HistoryEntry(String title, String path, String summary, long timestamp) {
        super();
        this.title = title;
        this.path = path;
        this.summary = summary;
        this.timestamp = timestamp;
    }
}
