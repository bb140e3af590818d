package com.tech.golosomenyalka.model;

/**
 * Plain data holder for the server's appUpdate answer: the newest version and its download link.
 * Both are null until set.
 */
public class UpdateStatus {

    private String version;
    private String link;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
