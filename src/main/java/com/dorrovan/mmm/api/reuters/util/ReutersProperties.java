/*
 * Reads Reuters connection settings from a properties file in the working directory through one
 * shared instance, with each getter passing a fallback to the inherited lookup: an empty string
 * for the connection keys and true for reportErrors.
 */
package com.dorrovan.mmm.api.reuters.util;

import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedProperties;

public class ReutersProperties extends FeedProperties {
    /**
     * Created eagerly when the class loads, from a relative path, so the file is resolved against
     * the process's working directory.
     */
    public static final ReutersProperties instance = new ReutersProperties("./Reuters.properties");

    private ReutersProperties(String filePath) {
        super(filePath);
    }

    public String getUser() {
        return get("user", "");
    }

    public String getHost() {
        return get("host", "");
    }

    public String getPort() {
        return get("port","");
    }

    @Override
    public String getMainFeed() {
        return super.getMainFeed();
    }

    public boolean reportErrors(){
        return get("reportErrors",true);
    }

}
