/*
 * Update details: version string, download url, file name, update log and a force flag.
 */
package com.qs.qserp.model;

public class Version {
    public String version;
    public String url;
    public String file_name;
    public String update_log;
    public boolean force;
}
