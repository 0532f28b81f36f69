/*
 * Checks EventBusHandler's dispatch order and removal. The handler keeps its listeners in a static
 * list shared by every test, so each listener added here is removed or exited before the test
 * ends.
 */
package Utility.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EventBusHandlerTest {

    @Test
    void eventReachesEveryListenerAndListenersAnswerEventA() {
        List<String> seen = new ArrayList<>();
        EventBusListener recorder = (id, event) -> seen.add(id + " " + event);
        // ListenerA and ListenerB exist before the recorder is added, so they come earlier in the
        // list and receive EVENT_A first.
        ListenerA a = new ListenerA();
        ListenerB b = new ListenerB();
        EventBusHandler.addListener(recorder);

        EventBusHandler.callEvent(EventBusHandlerTest.class, "EVENT_A", "x");
        // The two "Test" events reach the recorder before its own "EVENT_A x". This shows a and b
        // answered EVENT_A by sending events through the bus while the first dispatch was still
        // running.
        assertEquals(List.of("Test <0001,01,01,TEST,1234>", "Test <0001,02,01,TEST,1234>", "EVENT_A x"), seen);

        // After exit, a and b no longer answer, so only "EVENT_A y" is recorded.
        a.exit();
        b.exit();
        seen.clear();
        EventBusHandler.callEvent(EventBusHandlerTest.class, "EVENT_A", "y");
        // Once the recorder is removed, "z" reaches nobody.
        EventBusHandler.removeListener(recorder);
        EventBusHandler.callEvent(EventBusHandlerTest.class, "EVENT_A", "z");
        assertEquals(List.of("EVENT_A y"), seen);
    }

    @Test
    void listenerRemovingItselfDuringDispatchDoesNotStopIt() {
        List<String> seen = new ArrayList<>();
        EventBusListener once = new EventBusListener() {
            public void onEvent(String id, String event) {
                seen.add("once");
                EventBusHandler.removeListener(this);
            }
        };
        EventBusListener after = (id, event) -> seen.add("after");
        EventBusHandler.addListener(once);
        EventBusHandler.addListener(after);
        EventBusHandler.callEvent(EventBusHandlerTest.class, "receive", "");
        EventBusHandler.callEvent(EventBusHandlerTest.class, "receive", "");
        assertEquals(List.of("once", "after", "after"), seen);
        // after is removed because the listener list is shared with the other tests.
        EventBusHandler.removeListener(after);
    }
}
