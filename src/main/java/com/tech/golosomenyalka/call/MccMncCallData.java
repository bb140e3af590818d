package com.tech.golosomenyalka.call;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * The number the paid SMS goes to and its price for one network operator. MccMncCallDataHelper
 * stores it serialized in preferences.
 */
public class MccMncCallData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;
    /**
     * In hundredths of the currency, so 10160 is 101.60.
     */
    private final int price;

    public MccMncCallData(String number, int price) {
        this.number = number;
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    /**
     * The price with two decimals, as Help shows the call cost: 10160 gives "101.60".
     */
    public String getFormattedPrice() {
        float priceFloat = (float) price / 100;
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(priceFloat);
    }
}
