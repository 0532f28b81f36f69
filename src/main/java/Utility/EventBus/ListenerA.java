/*
 * Sample listener that registers itself with EventBusHandler when built and unregisters in exit();
 * on an EVENT_A id it prints a line and raises a further event with a fixed payload.
 */
package Utility.EventBus;

public class ListenerA implements EventBusListener{
    
    public ListenerA(){
        EventBusHandler.addListener(this);
    }
    
    void exit(){
        EventBusHandler.removeListener(this);
    }
    
    @Override
    public void onEvent(String id, String event) {
        if (id.equals("EVENT_A")) {
            System.out.println("I am A !");
            EventBusHandler.callEvent(ListenerA.class, "Test", "<0001,01,01,TEST,1234>");
        }
    }
    
}
