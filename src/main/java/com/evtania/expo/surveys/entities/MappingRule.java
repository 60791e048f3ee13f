package com.evtania.expo.surveys.entities;

/**
 * A survey question's mapping rule as the server sends it (column mapping_rules).
 */
public class MappingRule {

    private final String mRule;

    public MappingRule(String rule) {
        mRule = rule;
    }

    /**
     * The rule text as received, for storing it back.
     */
    @Override
    public String toString() {
        return mRule;
    }
}
