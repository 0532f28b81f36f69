/*
 * Walks the Setup window's LoRa, WiFi, sensor-use, data-log and clock groups in turn. For each it
 * checks the Read frame, how a scripted reply fills the controls, the exact Write frame built from
 * them, and that Clear empties the group. Frames follow <address, code, token count, packet
 * number, fields, 1234>, and the count includes the packet number.
 */
package main;

import Utility.SongUtil;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SetupTest extends AppRobot {

    String text(String id) {
        return lookup(id).queryTextInputControl().getText();
    }

    boolean ticked(String id) {
        return lookup(id).queryAs(CheckBox.class).isSelected();
    }

    /** Presses the button and returns the frame it queued. */
    String press(String button) {
        clickOn(button);
        return lastFrame();
    }

    @Test
    void setupReadsWritesAndClearsEachGroupAndSetsLeoClock() throws Exception {
        startProgram();
        sysData.comm.comPort = true;
        clickOn("Setup");

        assertEquals("<000125020,REQ,1234>", press("LoRa Read"));
        // After packet number 1 the fields are devEUI, appEUI, appKey, interval and a frequency
        // index; index 1 shows as EU868.
        boardAnswers(25, "1,DEV,APP,KEY,60,1");
        assertEquals("DEV APP KEY 60", text("#deveuiText") + " " + text("#appeuiText") + " "
                + text("#appkeyText") + " " + text("#loraTimeText"));
        assertEquals("EU868", lookup("#freqCombo").queryAs(ComboBox.class).getValue());
        retype("#loraTimeText", "30");
        // The write leaves out devEUI: APP, KEY, 30 and 1 plus the packet number make five tokens.
        assertEquals("<000126050,APP,KEY,30,1,1234>", press("LoRa Write"));
        boardAnswers(26, "2");
        clickOn("LoRa Clear");
        assertEquals("", text("#deveuiText") + text("#appeuiText") + text("#appkeyText") + text("#loraTimeText"));
        clickOn("LoRa Write");
        // With every field cleared, Write raises this alert, which the test dismisses.
        answerAlert("Textfield is empty.", ButtonType.OK);

        assertEquals("<000127020,REQ,1234>", press("WiFi Read"));
        boardAnswers(27, "3,net,pw,url,10,7,MAC");
        assertEquals("MAC", text("#macText"));
        // Five fields go back; the MAC taken from the reply is not part of the write.
        assertEquals("<000128060,net,pw,url,10,7,1234>", press("WiFi Write"));
        boardAnswers(28, "4");
        clickOn("WiFi Clear");
        assertEquals("", text("#ssidText") + text("#passwdText") + text("#urlText") + text("#wifiTimeText")
                + text("#wifiidText") + text("#macText"));

        assertEquals("<000129020,REQ,1234>", press("Sensor Read"));
        // Seventeen flags with only the first and last set, so #tempCheck and #dust01Check tick
        // and #humiCheck does not.
        boardAnswers(29, "5,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1");
        assertTrue(ticked("#tempCheck") && !ticked("#humiCheck") && ticked("#dust01Check"));
        clickOn("#humiCheck");
        // Ticking #humiCheck sets the second flag; the count 18 is the 17 flags plus the packet
        // number.
        assertEquals("<000130180,1,1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,1,1234>", press("Sensor Write"));
        boardAnswers(30, "6");
        clickOn("Sensor Clear");
        assertFalse(ticked("#tempCheck") || ticked("#humiCheck") || ticked("#dust01Check"));

        assertEquals("<000131020,REQ,1234>", press("Log Read"));
        boardAnswers(31, "7,1,30,log,2025-01-01");
        assertTrue(ticked("#memoryCheck"));
        assertEquals("30 log 2025-01-01", text("#memoryTimeText") + " " + text("#filenameText") + " " + text("#dateText"));
        clickOn("Now");
        String today = LocalDate.now().toString();
        // Now fills the date field with the computer's date and time as yyyy-MM-dd HH:mm:ss.
        assertTrue(text("#dateText").matches(today + " \\d\\d:\\d\\d:\\d\\d"));
        // The frame carries the date field exactly as Now filled it.
        assertEquals("<000132050,1,30,log," + text("#dateText") + ",1234>", press("Log Write"));
        boardAnswers(32, "8");
        clickOn("Log Clear");
        assertFalse(ticked("#memoryCheck"));
        assertEquals("", text("#memoryTimeText") + text("#filenameText") + text("#dateText"));

        assertTrue(text("#currentRTCText").startsWith(today));
        assertEquals("<000136020,REQ,1234>", press("Clock Read"));
        boardAnswers(36, "9,2025-01-01 00:00:00");
        assertEquals("2025-01-01 00:00:00", text("#leoRTCText"));
        String now = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy,MM,dd"));
        // The computer's clock goes out as six fields from year to second, with two-digit month,
        // day and time parts.
        assertTrue(press("Set to this computer's time").matches("<000137070," + now + ",\\d\\d,\\d\\d,\\d\\d,1234>"));
        boardAnswers(37, "10");
    }
}
