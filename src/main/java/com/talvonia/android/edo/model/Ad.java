/*
 * Read-only pair holding one ad's image URL and click URI.
 */
package com.talvonia.android.edo.model;

public class Ad {
    private String imgUrl;
    private String clkUri;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getClkUri() {
        return clkUri;
    }
}
