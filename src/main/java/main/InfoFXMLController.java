/*
 * Shows a window-modal "Sensor Calibration" dialog that waits for a "receive" event from the event
 * bus and then closes itself. The constructor loads InfoFXML.fxml with this object as controller
 * and registers it as an event-bus listener. onEvent sets popup and updates the label, and a
 * thread started from initialize() checks popup once a second on the FX thread and closes the
 * window when it is set. Each closing path (OK button, window close, the polling check) clears
 * threadStatus to end the polling loop and removes the listener.
 */
package main;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * InfoFXMLController class.
 */
public class InfoFXMLController  implements Initializable, EventBusListener {

    /* Variable Data */
    private boolean popup = false;
    /* Shared Variable */
    SystemData sysData = SystemData.getInstance();
    
    private Stage myStage;
    private Scene myScene;  
    /**
     * Written on the FX thread and read by the polling thread started in initialize().
     */
    private volatile boolean threadStatus = true;  
    private boolean eventBusSts = false;
    /**
     * Alias of this, needed in the anonymous close handler, where this would mean the handler
     * rather than the controller.
     */
    InfoFXMLController me;    
    
    /**
     * Injected during loader.load(), so it is null until the constructor's load call returns.
     */
    @FXML
    private Label infoLabel;
    
    public InfoFXMLController(final Stage parent){
        try {
            // 1. FXMLLoader to create controller        
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("InfoFXML.fxml"));
            // Hands FXMLLoader this instance for its own class and creates any other type
            // reflectively, wrapping checked exceptions.
            loader.setControllerFactory(type->{
                if (type == InfoFXMLController.class){
                    return this;
                } else {
                    try {
                        return type.newInstance();
                    } catch (RuntimeException e){
                        throw e;
                    } catch (Exception ee){
                        throw new RuntimeException(ee);
                    }
                }
            });
            Parent root = loader.load();
            
            // 2. Scene
            myScene = new Scene(root);
            
            // 3. Stage
            // modal to parent
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Sensor Calibration");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png")); 
            // me is set and the listener registered only when loading succeeds; after an
            // IOException nothing is registered.
            me = this;       
            // Registration happens at construction rather than in show(), so a "receive" event
            // that arrives before the dialog appears still sets popup.
            EventBusHandler.addListener(this);
        } catch (IOException ex) {
            System.out.println("CalFXML Windows Load Error");             
        }   
    }
    
    public void show() {
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {           
                // Stops the polling thread, which sees the flag only at the top of its next
                // one-second cycle.
                threadStatus = false;            
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        myStage.showAndWait();        
    }
        
    @Override
    public void initialize(URL url, ResourceBundle rb) {  
        // Polls once a second and closes the window after data was received
        new Thread(() -> {
            // initialize() runs inside loader.load(), so this loop starts during construction,
            // before show(). Each pass sleeps about one second and then queues a check on the FX
            // thread.
            while(threadStatus) {
                // Interruption is ignored; the loop ends only through threadStatus.
                try { Thread.sleep(1000); } catch(InterruptedException e) {}
                Platform.runLater(()->{  
                    // The window closes on the first tick after a "receive" event, so the "Data
                    // Communication OK" text is visible for at most about one second.
                    if (popup){
                        threadStatus = false;
                        EventBusHandler.removeListener(me);                        
                        Window window = myScene.getWindow();
                        if (window instanceof Stage){
                            ((Stage)  window).close();
                        }                  
                    }
                });                            
            }            
        }).start();   
    }    

    /* FXMl import Interface */
    @FXML
    private void okBtnOnAction(ActionEvent event) {
        // Same shutdown as the polling close: stop the loop, unregister, then close.
        threadStatus = false;
        EventBusHandler.removeListener(me);   
        Window window = myScene.getWindow();
        if (window instanceof Stage){
            ((Stage)  window).close();
        }        
    }
    
    @Override
    public void onEvent(String id, String event) {
        //event type
        if (id.equals("receive")) {
        	// Only the id "receive" is acted on and the event payload is ignored. The label update
        	// goes through Platform.runLater because onEvent may be called off the FX thread.
        	popup = true;
        	Platform.runLater(()->{
        		infoLabel.setText("Data Communication OK");
            });                  
        }
    } 
}
