/*
 * Registers a handler that filters id 16389 with MessageCenter and then sends that id through
 * EventCenter.post and through MessageCenter.sendMessage, with 3085 sent in between. Exactly one
 * delivery of 16389 is expected. The handler removes its filter on the first delivery, so the
 * second send of 16389 is not delivered, and 3085 never matches the filter.
 */
package message.bus.core.base.handler.center;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCenterTest {

    @Test
    public void handlerGetsOnlyItsFilteredIdsWhicheverNameSendsThem() {
        final List<Integer> got = new ArrayList<>();
        MessageHandler handler = new MessageHandler() {
            @Override
            public void handleMessage(int msgid, int arg1, int arg2, Object obj) {
                got.add(msgid);
                // a handler may drop its filter while handling, as MainActi does
                removeFilterMessage(msgid);
            }
        };
        handler.addFilterMessage(16389);
        MessageCenter.getInstance().addHandler(handler);

        // EventCenter lives in another package and is named in full; this post reaches the same
        // handlers.
        lib.common.base.event.EventCenter.getInstance().post(16389, 0, 0, null);
        MessageCenter.getInstance().sendMessage(3085, 0, 0, null);
        MessageCenter.getInstance().sendMessage(16389, 0, 0, null);
        // Removes the handler so the singleton does not keep it for later tests.
        MessageCenter.getInstance().removeHandler(handler);

        assertEquals(1, got.size());
        assertEquals(16389, (int) got.get(0));
    }
}
