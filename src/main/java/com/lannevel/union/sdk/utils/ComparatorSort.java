/*
 * Descending cpm comparator for interaction ads, with a parser that FullComparatorSort shares.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionInteractionAd;

import java.util.Comparator;

/**
 * Orders interaction ads by cpm, highest first. A cpm that is missing or not a number counts as 0.
 */
public class ComparatorSort implements Comparator<UnionInteractionAd> {

    @Override
    public int compare(UnionInteractionAd a, UnionInteractionAd b) {
        // Swapping the arguments gives descending order, so "2.5" sorts before "1".
        return Double.compare(cpm(b.getCpm()), cpm(a.getCpm()));
    }

    /**
     * Null or unparsable text makes parseDouble throw, and the catch maps that to 0.
     */
    static double cpm(String cpm) {
        try {
            return Double.parseDouble(cpm);
        } catch (Exception e) {
            return 0;
        }
    }
}
