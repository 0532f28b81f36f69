/*
 * Callback contract: implementers receive an event id and a payload string.
 */
package Utility.EventBus;

public interface EventBusListener {

    public void onEvent(String id, String event);
}
