/*
 * Same as ListenerA apart from its printed text, the class passed to callEvent and the second
 * field of the payload string.
 */
package Utility.EventBus;

public class ListenerB implements EventBusListener{
    
    public ListenerB(){
        EventBusHandler.addListener(this);
    }
    
    void exit(){
        EventBusHandler.removeListener(this);
    }
    
    @Override
    public void onEvent(String id, String event) {
        if (id.equals("EVENT_A")) {
            System.out.println("I am B !");
            EventBusHandler.callEvent(ListenerB.class, "Test", "<0001,02,01,TEST,1234>");
        }
    }
    
}
