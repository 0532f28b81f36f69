/*
 * Shows a window-modal "Communication Waiting" dialog that stays open until the event bus reports
 * "receive" or "reset". The constructor loads InfoSFXML.fxml with this object as controller and
 * registers it as a listener. onEvent sets popup or resetPopup and shows a waiting message. A
 * thread started from initialize() checks the flags once a second on the FX thread. On popup it
 * closes the window at once. On resetPopup it shows a reset message and closes after a two-second
 * pause. The OK button and the window close control also end the loop and unregister.
 */
package main;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;
import Utility.EventBus.EventBusListener;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.animation.PauseTransition;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

/**
 * FXML Controller class
 *
 */
public class InfoSFXMLController implements Initializable, EventBusListener {
    SystemData sysData = SystemData.getInstance();
    
    private Stage myStage;
    private Scene myScene;  
    /**
     * Volatile because it is written on the FX thread and read by the polling thread.
     */
    private volatile boolean threadStatus = true;  
    private boolean eventBusSts = false;
    InfoSFXMLController me;    
    /**
     * Set by onEvent and read by the polling task on the FX thread; each flag picks one of the two
     * closing branches.
     */
    private boolean popup = false;
    private boolean resetPopup = false;
    
    @FXML
    private Label infoLabel;    
    /**
     * Injected by FXMLLoader, so it is usable only after the constructor's load succeeded.
     */
    @FXML
    private Button okBtn;
    
    public InfoSFXMLController(final Stage parent) {   
        try{
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("InfoSFXML.fxml"));
            // Returns this for its own class so the FXML binds to this instance; other types are
            // created reflectively.
            loader.setControllerFactory(type->{
                if (type == InfoSFXMLController.class){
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
            
            myScene = new Scene(root);
            myStage = new Stage();
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("Communication Waiting");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/res32/adjust32_orange.png"));
            me = this;
            // Registered at construction, so an event that arrives before show() is still recorded
            // in the flags.
            EventBusHandler.addListener(me);
        } catch(IOException e){
            System.out.println("InfoSFXMLController Windows Load Error");
        }
    }
    
    public void show(){
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>(){
            @Override
            public void handle(WindowEvent we){
                threadStatus = false;
                System.out.println("user close");
                EventBusHandler.removeListener(me);
            }
        });
        myStage.showAndWait();
    }

    /**
     * Disables the OK button, which leaves the window close control and the event-driven closes as
     * the only ways out. It depends on okBtn having been injected by the constructor.
     */
    public void btnDisable() {
        okBtn.setDisable(true);    	
    }
    
    /* FXMl import Interface */
    @FXML
    void okBtnOnAction(ActionEvent event) {
        threadStatus = false;
        EventBusHandler.removeListener(me);
        Window window = myScene.getWindow();
        if(window instanceof Stage){
            ((Stage) window).close();
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Started during loader.load(), before show(). Each cycle sleeps about one second, ignores
        // interruption and queues a flag check on the FX thread.
        new Thread(() -> {
        	while(threadStatus) { 
        		try { Thread.sleep(1000); } catch(InterruptedException e) {}
        		Platform.runLater(()-> {
                    // popup is tested before resetPopup, and the two branches are independent. If
                    // both flags are set in the same tick, the window closes immediately and the
                    // reset branch still runs its message and pause.
                    if(popup) {                        
                    	infoLabel.setText("Data Communication OK");
                        threadStatus = false;
                        EventBusHandler.removeListener(me);
                        Window window = myScene.getWindow();
                        if(window instanceof Stage){
                            ((Stage) window).close();
                        }
        			}
                    
                    if(resetPopup) {
                    	// Reset
                    	infoLabel.setText("LEO Reset... Please wait a minutes.");
                        // Cleared at once so the loop queues no more checks during the pause; the
                        // close then comes from the pause's finish handler.
                        threadStatus = false;
                        // Waits 2 s before unregistering and closing, leaving the JavaFX thread free
                        // so that the text is drawn.
                        PauseTransition pause = new PauseTransition(Duration.seconds(2));
                        // Runs on the FX thread after two seconds and performs the same
                        // unregister-and-close steps as the other paths.
                        pause.setOnFinished(e -> {
                            EventBusHandler.removeListener(me);
                            Window window = myScene.getWindow();
                            if(window instanceof Stage){
                                ((Stage) window).close();
                            }
                        });
                        pause.play();
                    }
        		});
            }
        }).start();
    }
     
    @Override
    public void onEvent(String id, String event) {
        // Both ids show the same waiting text, and which flag is set decides how the dialog later
        // closes. Other ids are ignored.
        if(id.equals("receive")) {
            popup = true;
            Platform.runLater(()-> {
                infoLabel.setText("Communication is in progress. Wait Please...");
            });
        }
        
        if(id.equals("reset")) {
            resetPopup = true;
            Platform.runLater(()-> {
                infoLabel.setText("Communication is in progress. Wait Please...");
            });        	
        }
    }    
}
