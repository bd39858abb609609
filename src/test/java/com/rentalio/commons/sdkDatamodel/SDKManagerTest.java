/*
 * Exercises the page-history list kept by the SDKManager singleton: moving back and forward
 * through a cursor, inserting after the cursor, recording doubled indexes for two-page spreads,
 * and clearing it with destroy. Each test starts with destroy and then setIsmobile(true), so no
 * history leaks between tests and single-page indexing is the default.
 */
package com.rentalio.commons.sdkDatamodel;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    private SDKManager sdk;

    @Before
    public void freshHistory() {
        sdk = SDKManager.getInstance();
        sdk.destroy();
        sdk.setIsmobile(true);
    }

    @Test
    public void pageHistoryGoesBackAndForwardAndInsertsAfterTheCursor() {
        sdk.updatePageHistory(2);
        sdk.updatePageHistory(5);
        // Recording 5 twice in a row keeps one entry, so three distinct pages remain.
        sdk.updatePageHistory(5);
        sdk.updatePageHistory(8);
        assertEquals(List.of(2, 5, 8), sdk.getHistoryStack());

        assertEquals(5, sdk.getPreviousHistoryPage());
        assertEquals(2, sdk.getPreviousHistoryPage());
        // Stepping back past the first entry returns 0 and does not fail, and the cursor stays on
        // 2, so the next forward step gives 5.
        assertEquals(0, sdk.getPreviousHistoryPage());
        assertEquals(5, sdk.getNextHistoryPage());

        // With the cursor on 5, page 6 is inserted right after it and not at the end, and 8 is
        // still ahead for the forward steps.
        sdk.updatePageHistory(6);
        assertEquals(List.of(2, 5, 6, 8), sdk.getHistoryStack());
        assertEquals(8, sdk.getNextHistoryPage());
        assertEquals(0, sdk.getNextHistoryPage());
    }

    @Test
    public void twoPageSpreadsRecordTheirDoubledIndexWithinTheBook() {
        sdk.setIsmobile(false);
        sdk.setPagehistoryorientation(1);
        sdk.setPagecollsize(10);

        // With orientation 1 and ten pages, each page is doubled: 1 gives 2 and 3 gives 6, while 6
        // would give 12, past the size of 10, and no entry appears for it.
        sdk.updatePageHistory(1);
        sdk.updatePageHistory(3);
        sdk.updatePageHistory(6);

        assertEquals(List.of(2, 6), sdk.getHistoryStack());
    }

    @Test
    public void aBookOpenedAfterDestroyStartsWithNoHistory() {
        sdk.updatePageHistory(4);
        sdk.updatePageHistory(9);

        // destroy empties the list and resets the cursor, so stepping back gives 0 and the next
        // page starts a new history.
        sdk.destroy();

        assertEquals(List.of(), sdk.getHistoryStack());
        assertEquals(0, sdk.getPreviousHistoryPage());
        sdk.updatePageHistory(1);
        assertEquals(List.of(1), sdk.getHistoryStack());
    }
}
