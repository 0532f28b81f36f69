/*
 * Controls the display's power-down and backlight pins and runs an idle timer. Once no touch has
 * reset the timer for saveTime minutes, the timer covers the screen with a black window.
 * saveModeStart records the reference time and starts one polling thread, touchPress restarts the
 * count, and saveModeStop pauses it. The timer thread hands window work to the JavaFX thread with
 * Platform.runLater. Pressing the black window counts as a touch, closes the window and clears
 * screenView, so the next idle period can show it again.
 */
package Utility;

import Data.SystemData;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.stage.Window;

public class LcdPower {

    private static LcdPower instance = null;

    final GpioController gpio;
    final GpioPinDigitalOutput pwdn;
    final GpioPinDigitalOutput backLight;
    /**
     * Start of the current idle period; written by saveModeStart and touchPress and read by the
     * timer thread.
     */
    LocalDateTime firstDateTime;
    volatile boolean threadSts = true;
    volatile boolean saveModeStart = false;
    int saveTime = 0;
    /**
     * Set and cleared only on the JavaFX thread, which keeps the black window from being opened
     * twice while one is showing.
     */
    boolean screenView = false;
    Thread saverThread;

    public synchronized static LcdPower getInstance() {
        if (instance == null) {
            instance = new LcdPower();
        }
        return instance;
    }

    private LcdPower() {
        gpio = GpioFactory.getInstance();
        pwdn = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_07, "pwdn", PinState.HIGH);
        backLight = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_23, "backLight", PinState.HIGH);

        pwdn.setShutdownOptions(true, PinState.HIGH);
        backLight.setShutdownOptions(true, PinState.HIGH);
    }

    /**
     * Takes effect on the timer's next one-second check without restarting the thread.
     */
    public void timeSet(int minute) {
        saveTime = minute;
    }   
    
    private void screen(){
        System.out.println("Screen Saver View...");
        AnchorPane anchor = new AnchorPane();
        anchor.setStyle("-fx-background-color:black");
        
        SystemData sysData = SystemData.getInstance();
        Scene scene = new Scene(anchor, sysData.LCD_X, sysData.LCD_X);
        Stage myStage = new Stage();

        // The handler re-arms the timer via touchPress before clearing screenView, then closes
        // whichever stage holds the scene.
        anchor.setOnMousePressed(event -> {
            sysData.keyProcess(1);
            System.out.println("Screen Saver Finish...");
            touchPress();
            screenView = false;
            Window window = scene.getWindow();            
            if (window instanceof javafx.stage.Stage) {
                ((javafx.stage.Stage) window).close();
            }
        });      

        myStage.setScene(scene);
        // showAndWait blocks the runLater task until the window closes, so the on() call that
        // follows screen() runs only after a touch.
        myStage.showAndWait();
    }

    /**
     * Starts a thread that checks idle time once a second until threadExit. saveModeStop only
     * pauses the check, and a later call resumes it in the same thread.
     */
    public void saveModeStart(int min) {
        firstDateTime = LocalDateTime.now();
        saveModeStart = true;
        saveTime = min;
        // Returning here keeps a single polling thread, which reads the fields just set on its
        // next pass.
        if (saverThread != null && saverThread.isAlive()) {
            return;
        }

        saverThread = new Thread(() -> {
            while (threadSts) {
                if (saveModeStart) {
                    LocalDateTime nowDateTime = LocalDateTime.now();
                    // Counts whole minutes, truncating: 4 min 59 s after the last touch counts as
                    // 4, so with saveTime 5 nothing happens yet. With saveTime 0 the window
                    // appears on the first check.
                    long minutes = ChronoUnit.MINUTES.between(firstDateTime, nowDateTime);
                    if (minutes >= saveTime) {
                        System.out.println("Diff minute = " + minutes + "SaveTime=" + saveTime);                        
                        // This is queued every second while idle; the screenView check on the
                        // JavaFX thread turns the repeats into no-ops until the window closes.
                        Platform.runLater(() -> {
                            if(!screenView){
                                screenView = true;
                                screen();
                                on();   
                            }
                        });
                        on();
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        });
        saverThread.start();
    }

    /**
     * Ignored while the timer is paused, so a touch at that time neither resets the count nor
     * changes the pins.
     */
    public void touchPress() {
        if (saveModeStart) {
            firstDateTime = LocalDateTime.now();
            on();
        }
    }

    public void saveModeStop() {
        saveModeStart = false;
        on();
    }

    public void threadExit() {
        threadSts = false;
    }

    public void gpioShutDown() {
        if (gpio != null) {
            gpio.shutdown();
        }
    }

    /**
     * A low pwdn powers the panel down. Both pins start high, so the display is on from
     * construction, and on() and off() always change both pins together.
     */
    private void powerDownEnable() {
        pwdn.low();
    }

    private void powerDownDisable() {
        pwdn.high();
    }

    private void bakcLightEnable() {
        backLight.high();
    }

    private void bakcLightDisable() {
        backLight.low();
    }

    public void on() {
        powerDownDisable();
        bakcLightEnable();
    }

    public void off() {
        powerDownEnable();
        bakcLightDisable();
    }
}
