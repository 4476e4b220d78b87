/*
 * A plain holder filled by field name; results stays null unless the reply sets it, and each
 * Result carries only the formatted address string.
 */
package com.zalderen.truewear.entity;

import java.util.List;

/**
 * A reverse-geocoding reply: the addresses found for a position, best first.
 */
public class AddressInfo {
    private List<Result> results;

    public List<Result> getResults() { return results; }

    public static class Result {
        private String formatted_address;

        public String getFormatted_address() { return formatted_address; }
    }
}
