/*
 * Builds and shows a fixed-size "About" dialog that is window-modal to the stage passed in. The
 * constructor loads HelpAboutFXML.fxml with a controller factory that returns this same object, so
 * the FXML's @FXML handler binds to the instance that also owns the stage and scene. show() then
 * blocks in showAndWait until the OK button or the window's close control closes the dialog. If
 * loading throws an IOException it is only printed, and myStage and myScene stay null.
 */
package main;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/**
 * FXML Controller class for HelpAboutFXML.fxml
 */
public class HelpAboutFXMLController implements Initializable  {
    private Stage myStage;
    private Scene myScene; 
    
    
    /* FXMl import Interface */
    @FXML
    void okBtnOnAction(ActionEvent event) {
        // The window is taken from the scene; once the constructor has run it is the same stage as
        // myStage, and the instanceof check skips closing when the scene is not attached to a
        // Stage.
        Window window = myScene.getWindow();
        if (window instanceof Stage){
            ((Stage)  window).close();
        }
    }
    
    public HelpAboutFXMLController(final Stage parent){
        try {
            // 1. FXMLLoader to create controller        
            FXMLLoader loader = new FXMLLoader(this.getClass().getResource("HelpAboutFXML.fxml"));
            // Returns this for the controller class itself, so FXMLLoader never builds a second
            // instance, which would need a no-argument constructor this class lacks. Any other
            // type is created reflectively, and checked exceptions are wrapped in
            // RuntimeException.
            loader.setControllerFactory(type->{
                if (type == HelpAboutFXMLController.class){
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
            // initOwner and initModality must be called before the stage is first shown.
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);
            myStage.setTitle("About");
            myStage.setResizable(false);
            myStage.getIcons().add(new Image("/resources/help24_red.png")); 
        } catch (IOException ex) {
            System.out.println("HelpAboutFXML Windows Load Error");             
        }        
    }
    
    public void show(){ 
        // The close-request handler only logs and does not consume the event, so the window still
        // closes.
        myStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent we) {           
                System.out.println("user close");
            }
        });
        myStage.showAndWait();
    }
    
    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        
    }        
}
