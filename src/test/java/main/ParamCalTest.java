/*
 * Drives the CO2, TVOC, light, noise and motion calibration dialogs against scripted board replies
 * and checks the exact frames each button queues. A two-coefficient dialog runs one cycle: Read
 * sends a REQ frame and a Communication Waiting popup opens, then the reply fills the A and B
 * fields, and Write sends the retyped values and waits for the popup to close again. A non-numeric
 * coefficient must raise an alert and queue no frame.
 */
package main;

import java.util.function.Consumer;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ParamCalTest extends CalTestSupport {

    /**
     * get and set are the dialog's read and write codes and fill the code digits of each frame, so
     * get 38 expects <000138027,REQ,1234>.
     */
    void readAndSend(Consumer<Stage> show, String title, int get, int set) throws Exception {
        open(() -> show.accept(sysData.primaryStage), title);
        press("Read");
        assertEquals(String.format("<0001%02d027,REQ,1234>", get), lastFrame());
        waitUntil(() -> shown("Communication Waiting") != null);
        board(get, "3,1.5,-2.25");
        waitClosed("Communication Waiting");
        // In the reply 3,1.5,-2.25 the packet number comes first, then A and B, which the fields
        // show with three decimals as 1.500 and -2.250.
        waitUntil(() -> text("calAText").equals("1.500") && text("calBText").equals("-2.250"));

        type("calAText", "0.9");
        type("calBText", "4");
        press("Write");
        // Typed values go out unreformatted: the packet number plus 0.9 and 4 make three tokens,
        // hence the count 03.
        assertEquals(String.format("<0001%02d037,0.9,4,1234>", set), lastFrame());
        waitUntil(() -> shown("Communication Waiting") != null);
        board(set, "4");
        waitClosed("Communication Waiting");
        press("Close");
        assertFalse(dialog.isShowing());
    }

    @Test
    void co2TvocLightNoiseReadAndSendCoefficients() throws Exception {
        readAndSend(s -> new CO2CalFXMLController(s).show(), "CO2 Sensor Calibration", 38, 39);
        readAndSend(s -> new TVOCCalFXMLController(s).show(), "TVOC Sensor Calibration", 42, 43);
        readAndSend(s -> new LightCalFXMLController(s).show(), "Light Calibration", 52, 53);
        readAndSend(s -> new NoiseCalFXMLController(s).show(), "Noise Calibration", 3, 4);
    }

    @Test
    void motionReadsCompareLevelAndSendsTypedOne() throws Exception {
        open(() -> new MotionCalFXMLController(sysData.primaryStage).show(), "Motion Sensor Calibration");
        board(7, "2,40");
        press("Read");
        assertEquals("<000107027,REQ,1234>", lastFrame());
        // The level of the earlier reply is not shown; the field waits for the board's answer.
        Thread.sleep(1500);
        assertEquals("", text("rangeText"));
        board(7, "2,55");
        // The one-field reply 2,55 shows its level with one decimal.
        waitUntil(() -> text("rangeText").equals("55.0"));
        type("rangeText", "120");
        press("Write");
        assertEquals("<000108027,120,1234>", lastFrame());
    }

    @Test
    void nonNumberCoefficientGivesAlertAndSendsNothing() throws Exception {
        open(() -> new TVOCCalFXMLController(sysData.primaryStage).show(), "TVOC Sensor Calibration");
        int frames = sysData.comm.getTxArrayLen();
        type("calAText", "1");
        type("calBText", "x2");
        press("Write");
        expectAlert("Numeric invalid Alert", frames);
    }
}
