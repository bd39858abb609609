/*
 * Checks under Robolectric that setFontSize(3) on a ReaderEventBridge made with the application
 * puts exactly one FontSizeState of size 3 on the RxBus singleton.
 */
package reader.bridge;

import static org.junit.Assert.assertEquals;

import app.reader.state.FontSizeState;
import bus.RxBus;
import io.reactivex.disposables.Disposable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderEventBridgeTest {

    @Test
    public void anEventSentByTheBridgeReachesASubscriberOfTheSharedBus() {
        List<Object> received = new ArrayList<>();
        Disposable subscription = RxBus.getInstance().toObservable().subscribe(received::add);

        new ReaderEventBridge(RuntimeEnvironment.getApplication()).setFontSize(3);
        // Nothing waits after this point, so the asserts rely on the event arriving on this thread
        // within setFontSize.
        subscription.dispose();

        assertEquals(1, received.size());
        assertEquals(3, ((FontSizeState) received.get(0)).getSize());
    }
}
