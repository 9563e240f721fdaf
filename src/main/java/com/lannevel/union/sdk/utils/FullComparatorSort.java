/*
 * Descending cpm comparator for full-screen video ads.
 */
package com.lannevel.union.sdk.utils;

import com.lannevel.union.sdk.UnionFullScreenVideoAd;

import java.util.Comparator;

/**
 * Orders full-screen video ads by cpm, highest first, as ComparatorSort does for interaction ads.
 */
public class FullComparatorSort implements Comparator<UnionFullScreenVideoAd> {

    @Override
    public int compare(UnionFullScreenVideoAd a, UnionFullScreenVideoAd b) {
        // Reuses ComparatorSort's parser, so "3" sorts ahead of "2" and a null cpm counts as 0.
        return Double.compare(ComparatorSort.cpm(b.getCpm()), ComparatorSort.cpm(a.getCpm()));
    }
}
