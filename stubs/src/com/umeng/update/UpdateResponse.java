/* Stand-in for umeng update's answer: the newest version the server offers. */
package com.umeng.update;

public class UpdateResponse {

    /** Version name, e.g. "1.0.3". */
    public String version;
    /** What changed, shown in the update dialog. */
    public String updateLog;
    /** Download address of the new package. */
    public String path;
}
