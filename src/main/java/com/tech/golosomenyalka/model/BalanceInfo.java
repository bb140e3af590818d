package com.tech.golosomenyalka.model;

import java.util.List;

/**
 * Plain data holder for a balance: the tariffs offered and the minutes left.
 */
public class BalanceInfo {

    private List<TariffInfo> tariffs;
    private int minutes;

    public void setTariffs(List<TariffInfo> tariffs) {
        this.tariffs = tariffs;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }
}
