/*
 * Persisted download state of one resource, stored by ORMLite in the resrecord table with the URL
 * as id. It holds the byte counts that drive resume and progress, the path of the file or of its
 * unzip folder, and the flags for download and unzip. completed and getProgress derive the visible
 * state from these fields.
 */
package com.solbevik.mooc.support.download.res;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "resrecord")
public final  class ResRecord {

    /**
     * Column names used by ResStoredDb queries; the URL column is the id, so the table has one row
     * per URL.
     */
    public static final String FIELD_URL = "FIELD_URL";
    public static final String FIELD_PATH = "FIELD_PATH";

    @DatabaseField(id = true,columnName = FIELD_URL)
    protected String url;
    /**
     * Bytes written so far; also the start of the Range header when a transfer resumes.
     */
    @DatabaseField
    protected long nowSize = 0;
    /**
     * Total bytes: 0 before the size request, -1 when the server gave no length.
     */
    @DatabaseField
    protected long wholeSize = 0;
    @DatabaseField
    protected boolean needCompress = false;
    /**
     * Set by process once the transfer reaches progress 100.
     */
    @DatabaseField
    protected boolean downloaded = false;
    @DatabaseField
    protected boolean compressed = false;
    /**
     * The file while downloading, or the folder it was unzipped into once compressed is true.
     */
    @DatabaseField(columnName = FIELD_PATH)
    protected String path;

    public long getNowSize() {
        return nowSize;
    }

    public void setNowSize(long nowSize) {
        this.nowSize = nowSize;
    }

    public long getWholeSize() {
        return wholeSize;
    }

    public void setWholeSize(long wholeSize) {
        this.wholeSize = wholeSize;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * The unzip flag decides for resources that need unzipping, the download flag for all others.
     */
    public boolean completed(){
        if(needCompress){
            return compressed;
        }else{
            return downloaded;
        }
    }

    /**
     * Progress scale: 5 until the size is known (0, or -1 when the server gave none), the transfer
     * fills up to 95, and unzip the last 5.
     */
    public int getProgress(){
        int result =0;
        if(wholeSize<=0){
            result = 5;
        }else{
            // E.g. 250 of 1000 bytes without unzip gives 5 + 95 × 0.25 = 28.75, cast down to 28;
            // with unzip the transfer tops out at 95.
            int all = needCompress?90:95;
            if(nowSize<wholeSize){
                result =  (int) (5+(all * 1.0 *nowSize)/wholeSize);
            }else{
                if(needCompress){
                    if(compressed){
                        result =  100;
                    }else{
                        result = 95;
                    }
                }else{
                    result = 100;
                }
            }
        }
        return result;
    }

    /**
     * 下载实体的相等性由url、needCompress两个变量控制,同一个url可能需要根据实际情况需要解压或不解压
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ResRecord that = (ResRecord) o;

        if (needCompress != that.needCompress) return false;
        return !(url != null ? !url.equals(that.url) : that.url != null);

    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so hash-based collections agree with equals.
        int hashCode = url != null ? url.hashCode() : 0;
        hashCode = 31 * hashCode + (needCompress ? 1 : 0);
        return hashCode;
    }
}
