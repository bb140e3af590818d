package com.tech.golosomenyalka.model;

/**
 * Plain data holder for the terms of the service, in full and in short. Both are null until set.
 */
public class AgreementInfo {

    private String fullInfo;
    private String shortInfo;

    public void setFullInfo(String fullInfo) {
        this.fullInfo = fullInfo;
    }

    public void setShortInfo(String shortInfo) {
        this.shortInfo = shortInfo;
    }
}
