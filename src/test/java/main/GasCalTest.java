/*
 * Walks each gas calibration dialog through Read, Zero Cal, Span Cal, Write and Default, using one
 * table row per gas. It checks the frames each step queues and the four calibration fields it
 * fills. Live millivolts are written straight into the sensor data and must appear rounded to one
 * decimal. A second test checks that non-number input raises an alert and queues nothing.
 */
package main;

import java.util.function.Consumer;

import javafx.scene.control.CheckBox;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GasCalTest extends CalTestSupport {

    /** One gas dialog: how it opens, its title, live-mV setter, read/zero/span/write codes, defaults. */
    static class Gas {
        /**
         * The four codes are used for the read, zero, span and write buttons. The defaults string
         * lists zero mV, zero value, span mV and span value in the order calFields joins them.
         */
        final Consumer<javafx.stage.Stage> show; final String title; final Consumer<Double> mV;
        final int read, zero, span, write; final String defaults;
        Gas(Consumer<javafx.stage.Stage> show, String title, Consumer<Double> mV, int read, int zero, int span, int write, String defaults) {
            this.show = show; this.title = title; this.mV = mV; this.read = read; this.zero = zero;
            this.span = span; this.write = write; this.defaults = defaults;
        }
    }

    static final Gas[] GASES = {
        new Gas(s -> new CoCalFXMLController(s).show(), "CO Calibration", v -> sysData.sensor.COmV = v, 13, 14, 15, 16, "1000.0,0.0,200.0,35.0"),
        new Gas(s -> new NO2CalFXMLController(s).show(), "NO2 Sensor Calibration", v -> sysData.sensor.NO2mV = v, 9, 10, 11, 12, "50.0,0.0,1000.0,1000.0"),
        new Gas(s -> new O3CalFXMLController(s).show(), "O3 Calibration", v -> sysData.sensor.O3mV = v, 17, 18, 19, 20, "1900.0,0.0,1000.0,1000.0"),
        new Gas(s -> new HchoCalFXMLController(s).show(), "HCHO Calibration", v -> sysData.sensor.HCHOmV = v, 21, 22, 23, 24, "1.0,1.0,1000.0,98.0"),
        new Gas(s -> new NH3CalFXMLController(s).show(), "NH3 Sensor Calibration", v -> sysData.sensor.NH3mV = v, 46, 47, 48, 49, "0.0,0.0,3000.0,3000.0"),
    };

    /**
     * Joins the four fields in the order the board's read reply fills them, so the result can be
     * compared with that reply's data.
     */
    String calFields() {
        return text("zeromvText") + "," + text("zeroCalText") + "," + text("spanmvText") + "," + text("spanCalText");
    }

    @Test
    void readZeroSpanWriteAndDefaultsForEachGas() throws Exception {
        for (Gas g : GASES) {
            open(() -> g.show.accept(sysData.primaryStage), g.title);

            press("Read");
            // Read queues a two-field REQ frame with packet number 7 for the gas's read code, and
            // the wait popup must close before the reply is fed in.
            assertEquals(String.format("<0001%02d027,REQ,1234>", g.read), lastFrame());
            waitClosed("Wait...");
            // The reply's first token is the packet number, and the next four tokens fill the
            // fields.
            board(g.read, "5,11.5,2.0,333.0,44.0");
            waitUntil(() -> calFields().equals("11.5,2.0,333.0,44.0"));

            g.mV.accept(120.25);
            // The live value 120.25 is shown as 120.3.
            waitUntil(() -> text("beforeText").equals("120.3"));
            type("zeroCalText", "0");
            press("Zero Cal");
            // Zero Cal sends the typed value and the unrounded 120.25, three fields counting the
            // number, and copies the rounded reading into zeromvText.
            assertEquals(String.format("<0001%02d037,0,120.25,1234>", g.zero), lastFrame());
            assertEquals("120.3", text("zeromvText"));

            // With spanUserCheck ticked, span mV comes from the typed field, and 900 goes out as
            // 900.0.
            clickOn(from(dialog.getScene().getRoot()).lookup("#spanUserCheck").queryAs(CheckBox.class));
            type("spanmvText", "900");
            type("spanCalText", "50");
            press("Span Cal");
            assertEquals(String.format("<0001%02d037,50,900.0,1234>", g.span), lastFrame());

            press("Write");
            assertEquals(String.format("<0001%02d027,REQ,1234>", g.write), lastFrame());
            waitClosed("Wait...");

            press("Default");
            // Default refills the fields from the row, and Zero Cal then sends the default zero
            // value before the default zero mV; for CO that is '0.0,1000.0'.
            assertEquals(g.defaults, calFields());
            press("Zero Cal");
            String[] d = g.defaults.split(",");
            assertEquals(String.format("<0001%02d037,%s,%s,1234>", g.zero, d[1], d[0]), lastFrame());
            // Each dialog is closed before the next gas opens under its own title.
            closeDialog();
        }
    }

    @Test
    void nonNumberGivesAlertAndSendsNothing() throws Exception {
        open(() -> new CoCalFXMLController(sysData.primaryStage).show(), "CO Calibration");
        // The frame count taken before the presses lets expectAlert show that nothing was queued.
        int frames = sysData.comm.getTxArrayLen();
        type("zeroCalText", "abc");
        press("Zero Cal");
        expectAlert("Numeric invalid Alert", frames);
        clickOn(from(dialog.getScene().getRoot()).lookup("#spanUserCheck").queryAs(CheckBox.class));
        type("spanCalText", "35");
        // '1e' is not a number, so Span Cal fails even with a valid value beside it.
        type("spanmvText", "1e");
        press("Span Cal");
        expectAlert("Numeric invalid Alert", frames);
    }
}
