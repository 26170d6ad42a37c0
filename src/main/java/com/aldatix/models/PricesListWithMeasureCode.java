package com.aldatix.models;

import java.util.ArrayList;

/**
 * The usable prices of one unit of measure of an item (price group screen).
 */
public class PricesListWithMeasureCode {
    public ArrayList<Prices> prices = new ArrayList<>();
    public UnitOfMeasure unitOfMeasure;

    public PricesListWithMeasureCode() {
    }

    public PricesListWithMeasureCode(ArrayList<Prices> prices, UnitOfMeasure unitOfMeasure) {
        this.prices = prices;
        this.unitOfMeasure = unitOfMeasure;
    }
}
