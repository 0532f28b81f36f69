/*
 * JavaFX entry point that sets up and tears down the application around the shared SystemData
 * singleton. A static initializer creates the singleton when the class loads, before launch.
 * start() fixes number formatting, on Linux starts sound, fan and LCD, stores the primary stage in
 * SystemData and shows MainScreen.fxml. stop() shuts the Linux hardware threads, the main comm and
 * screen threads and the serial port.
 */
package main;

import Data.SystemData;

import java.util.Locale;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

public class Main extends Application {
    
    // 공유 변수 Static
    static {
        // Runs when Main is loaded, so the singleton exists before launch() and before any
        // controller calls getInstance().
        SystemData.getInstance();
    }
    
    @Override
    public void init() throws Exception {       
        super.init();
    }  
    
    /**
     * Reverses the array in place by swapping each element in the first half with its mirror. For
     * example {"a","b","c"} becomes {"c","b","a"}, with the middle element left in place. An empty
     * or one-element array is unchanged.
     */
    public void reverseArrayString(String[] arr) {
        for(int i = 0; i < arr.length / 2; i++) {
         String tmp = arr[i];
         arr[i] = arr[arr.length - 1 - i];
         arr[arr.length - 1 - i] = tmp;
        }
    }    
    
    @Override
    public void start(Stage stage) throws Exception {
        SystemData sysData = SystemData.getInstance();
        // Numbers are formatted with a dot in every locale: the fields are parsed back and sent to
        // the board, which both take only a dot.
        Locale.setDefault(Locale.Category.FORMAT, Locale.ROOT);
        
        // The hardware setup runs only when osName is exactly "Linux".
        if(sysData.osName.equals("Linux")) {
            sysData.sound.voiceVolume(125);
            sysData.sound.play(1);
            sysData.fanControl.setPwm(0);
            sysData.lcdControl.on();
        }
        
        // Dialogs such as the waiting dialog opened from LightCalFXMLController use this stored
        // stage as their owner.
        sysData.primaryStage = stage;
        Parent root = FXMLLoader.load(getClass().getResource("MainScreen.fxml"));
        Scene scene = new Scene(root);
        stage.setScene(scene);
        stage.getIcons().add(new Image("/resources/atlasenlogo1.png"));        
        stage.centerOnScreen();
        stage.setResizable(false);
        stage.setTitle("Acmetron LEO sensorMonitor");
        stage.requestFocus();
        stage.show();
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        SystemData sysData = SystemData.getInstance();
        if(sysData.osName.equals("Linux")) {
            sysData.sound.gpioShutDown();
            sysData.fanControl.threadExit();
            sysData.lcdControl.threadExit();
            sysData.lcdControl.on();
        }
        
        // Each thread and the serial port is shut down only if it was created; the port reference
        // is cleared after closing.
        if(sysData.mainCommThread != null) sysData.mainCommThread.threadExit();
        if(sysData.mainScreen != null) sysData.mainScreen.threadExit();
        if(sysData.comm.SerialClass != null){
            sysData.comm.SerialClass.serialClose();
            sysData.comm.SerialClass = null;   
        }
        
        System.out.println("System Exit");
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }

}
