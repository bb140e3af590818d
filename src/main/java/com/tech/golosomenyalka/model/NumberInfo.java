/*
 * Holds one number entry as a mutable bean: a number string, a per-minute price kept as a boxed
 * Long with its currency in a separate string, and a dtmf string, each read and written through
 * plain accessors.
 */
package com.tech.golosomenyalka.model;

public class NumberInfo {

    private String number;
    /**
     * Boxed, so it stays null until set and callers unboxing it must handle that.
     */
    private Long pricePerMinute;
    private String currency;

    private String dtmf;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Long getPricePerMinute() {
        return pricePerMinute;
    }

    public void setPricePerMinute(Long pricePerMinute) {
        this.pricePerMinute = pricePerMinute;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDtmf() {
        return dtmf;
    }

    public void setDtmf(String dtmf) {
        this.dtmf = dtmf;
    }
}
