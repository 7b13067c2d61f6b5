package com.hzy.bean;

/**
 * A photo waiting for upload: its file, the record it belongs to (index), upload progress in
 * percent (end) and the size text shown in the list.
 */
public class MediaImage {

    private String base64;
    private String filePath;
    private String index;
    private int end;
    private String size;

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
