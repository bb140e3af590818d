package com.tech.golosomenyalka.model;

/**
 * Plain data holder for one tariff: its minutes, bonus minutes, price and currency, and the
 * app product id.
 */
public class TariffInfo {

    private String name;
    private int minutes;
    private int bonus;
    private int price;
    private String currency;
    private String prodId;

    public void setName(String name) {
        this.name = name;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProdId(String prodId) {
        this.prodId = prodId;
    }
}
