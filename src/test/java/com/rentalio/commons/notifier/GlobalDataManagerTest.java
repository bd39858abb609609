/*
 * Checks the reader-state singleton returned by GlobalDataManager.getInstance. A mode set on it
 * stays until destroy resets it to NAVIGATION, the mode isInDefaultMode treats as default. Its
 * broadcasts reach only the refresh listeners registered at the moment they fire, plus the single
 * highlight listener. Both tests share the one instance, so the second ends with destroy to leave
 * it in default state.
 */
package com.rentalio.commons.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentalio.commons.listener.HighlightManagerListener;
import com.rentalio.commons.listener.RefreshListener;
import com.rentalio.customui.datamodel.HighlightVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalDataManagerTest {

    @Test
    public void aModeChangeLastsUntilTheReaderIsDestroyed() {
        // getInstance is called afresh for every step, so the asserts show the mode lives in the
        // singleton and not in a local reference.
        GlobalDataManager.getInstance().setCurrMode(GlobalDataManager.PlayerState.HIGHLIGHT);
        assertFalse(GlobalDataManager.getInstance().isInDefaultMode());

        GlobalDataManager.getInstance().destroy();

        assertEquals(GlobalDataManager.PlayerState.NAVIGATION, GlobalDataManager.getInstance().getCurrMode());
        assertTrue(GlobalDataManager.getInstance().isInDefaultMode());
    }

    @Test
    public void broadcastsReachTheListenersRegisteredAtThatTime() {
        GlobalDataManager gdm = GlobalDataManager.getInstance();
        int[] refreshed = new int[1];
        RefreshListener page = () -> refreshed[0]++;
        List<String> highlightCalls = new ArrayList<>();
        // A dynamic proxy implements HighlightManagerListener, so every callback is logged as its
        // method name plus the folio ID of its first argument, whatever method is called. The cast
        // of args[0] means each callback these broadcasts reach must take a HighlightVO first.
        gdm.setHighlightmanagerListener((HighlightManagerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HighlightManagerListener.class}, (proxy, method, args) -> {
                    highlightCalls.add(method.getName() + ":" + ((HighlightVO) args[0]).getFolioID());
                    return null;
                }));
        HighlightVO highlight = new HighlightVO();
        highlight.setFolioID("7");

        gdm.addRefreshListeners(page);
        gdm.broadcastRefresh();
        gdm.removeRefreshListeners(page);
        // This refresh comes after the listener was removed, so a final count of 1 shows that
        // removal takes effect at once.
        gdm.broadcastRefresh();
        gdm.broadcastHighlightDrawListner(highlight);
        gdm.broadcastNotetaped(highlight);

        assertEquals(1, refreshed[0]);
        // The list order proves the draw callback ran before the note callback, matching the order
        // of the two broadcasts.
        assertEquals(List.of("highlightDrawCompleted:7", "onNoteTaped:7"), highlightCalls);
        gdm.destroy();
    }
}
