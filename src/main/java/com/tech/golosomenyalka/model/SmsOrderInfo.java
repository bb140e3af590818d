package com.tech.golosomenyalka.model;

/**
 * Plain data holder for the server's orderRequest answer: the paid SMS order of this device.
 * statusCode 0 means the order is open (its call has not been made yet).
 */
public class SmsOrderInfo {

    private String request;
    private int statusCode;
    private String source;
    private String destination;
    private String channel;
    private String preset;
    private String background;

    public void setRequest(String request) {
        this.request = request;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPreset() {
        return preset;
    }

    public void setPreset(String preset) {
        this.preset = preset;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
