/*
 * Checks DataBaseAdapter's two stores, search-keyword history and rated user ids, on the
 * Robolectric application. Each test closes and reopens the adapter, so it also shows the data
 * outlives close().
 */
package com.jaldeza.apps.yaarri.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseAdapterTest {

    private DataBaseAdapter open() {
        return new DataBaseAdapter(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void keywordHistoryIsNewestFirstWithoutRepeatsOrBlanks() {
        DataBaseAdapter db = open();
        db.insertNameKeywords("Asha", null, null, null, null, null);
        db.insertNameKeywords("Ravi", null, null, null, null, null);
        db.insertNameKeywords("asha", null, null, null, null, null);
        db.insertNameKeywords("", null, null, null, null, null);
        db.close();
        // SearchListFragment opens and closes the store around every use.
        DataBaseAdapter again = open();
        // A keyword that repeats an earlier one, ignoring case, is kept only once, at the front
        // with its newest spelling. The empty keyword is not stored.
        assertEquals(Arrays.asList("asha", "Ravi"), again.selectNameKeywords());
        again.close();
    }

    @Test
    public void aUserIsRatedOncePerDevice() {
        DataBaseAdapter db = open();
        assertFalse(db.getRatingIds("42"));
        db.insertRateId("42");
        // A second insert of the same id still leaves the lookup true, and an id never inserted
        // stays false.
        db.insertRateId("42");
        assertTrue(db.getRatingIds("42"));
        assertFalse(db.getRatingIds("43"));
        db.close();
        DataBaseAdapter again = open();
        assertTrue(again.getRatingIds("42"));
        again.close();
    }
}
