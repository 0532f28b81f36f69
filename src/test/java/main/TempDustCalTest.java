/*
 * Checks the temperature/humidity and dust calibration dialogs, whose many coefficient and range
 * fields must come back from a read and go out in a write in the board's order. readAndSend builds
 * the reply, the expected on-screen text and the expected write frame from one generated value per
 * field. It then drives Read and Write, waiting for the Communication Waiting popup to open and
 * close each time. The temperature run starts the program under a German locale to check number
 * formatting.
 */
package main;

import java.util.Locale;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TempDustCalTest extends CalTestSupport {

    /**
     * Reads the board's values (the fields in the board's order, the last `ranges` shown with one
     * decimal, the rest with three), retypes the first field, and sends them all back in that order.
     */
    void readAndSend(int get, int set, int ranges, String... ids) throws Exception {
        StringJoiner answer = new StringJoiner(",", "6,", "");
        StringJoiner shown = new StringJoiner(",");
        // The token count is ids.length+1 to include the packet number, so 14 temperature fields
        // with set 35 give the prefix <000135157,.
        StringJoiner sent = new StringJoiner(",", String.format("<0001%02d%02d7,", set, ids.length + 1), ",1234>");
        for (int i = 0; i < ids.length; i++) {
            // Field i gets i+1.25, so field 1 is 2.25 and shows as 2.250 when it is a coefficient.
            double v = i + 1.25;
            answer.add(Double.toString(v));
            // Locale.ROOT keeps a dot in the expected text whatever the default locale is.
            String s = String.format(Locale.ROOT, i < ids.length - ranges ? "%3.3f" : "%3.1f", v);
            shown.add(s);
            // The first field is retyped to -7 and goes out as typed.
            sent.add(i == 0 ? "-7" : s);
        }
        press("Read");
        assertEquals(String.format("<0001%02d027,REQ,1234>", get), lastFrame());
        waitUntil(() -> shown("Communication Waiting") != null);
        board(get, answer.toString());
        waitClosed("Communication Waiting");
        waitUntil(() -> {
            StringJoiner now = new StringJoiner(",");
            for (String id : ids) now.add(text(id));
            return now.toString().equals(shown.toString());
        });

        type(ids[0], "-7");
        press("Write");
        assertEquals(sent.toString(), lastFrame());
        waitUntil(() -> shown("Communication Waiting") != null);
        board(set, "7");
        waitClosed("Communication Waiting");
    }

    /** Started under a locale with a decimal comma, the program still shows the values with a dot. */
    @Test
    void tempHumiPairsAndRangesReadAndSent() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            startProgram();
            open(() -> new TempCalFXMLController(sysData.primaryStage).show(), "Temp & Humi Calibration");
            readAndSend(34, 35, 4, "calTempAText", "calTempBText", "calHumiAText", "calHumiBText",
                    "calTempA1Text", "calTempB1Text", "calTempA2Text", "calTempB2Text", "calTempA3Text", "calTempB3Text",
                    "tempRange1", "tempRange2", "tempRange3", "tempRange4");
        } finally {
            // Restores the default so later tests in the same JVM do not run under the German
            // locale.
            Locale.setDefault(before);
        }
    }

    @Test
    void dustGroupsAndRangesReadAndSent() throws Exception {
        open(() -> new DustCalFXMLController(sysData.primaryStage).show(), "PM Calibration");
        readAndSend(50, 51, 9, "calDust01AText", "calDust01BText", "calDust25AText", "calDust25BText",
                "calDust10AText", "calDust10BText", "calDust01A1Text", "calDust01B1Text", "calDust25A1Text",
                "calDust25B1Text", "calDust10A1Text", "calDust10B1Text", "calDust01A2Text", "calDust01B2Text",
                "calDust25A2Text", "calDust25B2Text", "calDust10A2Text", "calDust10B2Text",
                "Dust10Range1", "Dust10Range2", "Dust10Range3", "Dust25Range1", "Dust25Range2", "Dust25Range3",
                "Dust01Range1", "Dust01Range2", "Dust01Range3");
    }
}
