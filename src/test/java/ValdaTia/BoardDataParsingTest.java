/*
 * Drives the board-data parser directly after starting the program, and checks what it stores in
 * the shared SystemData singleton and what reaches the debug text area. Each packet is passed as
 * address, command, field count and a comma string whose first token is the packet number. Address
 * 1 carries measurement fields, and address 2 carries a debug number followed by a message.
 */
package ValdaTia;

import Data.SystemData;

import java.util.Arrays;
import java.util.NoSuchElementException;

import javafx.scene.control.TextArea;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class BoardDataParsingTest extends FxRobot {

    @Test
    void unparsableValueKeepsOldShortPacketStopsAndRepeatedDebugNumberIsSkipped() throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(main.Main.class);
        SystemData sysData = SystemData.getInstance();
        BoardDataParsing parsing = new BoardDataParsing();

        // Thirty-four field tokens follow the packet number, so the length argument 35 matches the
        // token count; all are '2.0' except three given as whole numbers.
        String[] f = new String[34];
        Arrays.fill(f, "2.0");
        f[18] = f[19] = f[33] = "2";            // motion detect, LoRa status, WiFi level
        f[7] = "abc";                           // Temp
        // Temp is preset to 21.5 and its token is unparsable, so the assertion after the call
        // shows the old value survives while Humi takes 2.0.
        sysData.sensor.Temp = 21.5;
        parsing.parsing(1, 1, 35, "7," + String.join(",", f));
        assertEquals(21.5, sysData.sensor.Temp);
        assertEquals(2.0, sysData.sensor.Humi);
        assertTrue(sysData.connect);
        assertEquals(7, sysData.comm.getReceiveNumber());
        assertEquals(1, sysData.comm.getReceiveFuncNumber());

        // fewer tokens than the length says: the fields before the end are stored, then it stops
        sysData.connect = false;
        // Only two fields follow packet number 8 although 35 are claimed, so the parser stores
        // TVOC and Light, runs out of tokens and throws. CO keeps the 2.0 from the first packet
        // and connect stays false.
        assertThrows(NoSuchElementException.class, () -> parsing.parsing(1, 1, 35, "8,3.0,4.0"));
        assertEquals(3.0, sysData.sensor.TVOC);
        assertEquals(4.0, sysData.sensor.Light);
        assertEquals(2.0, sysData.sensor.CO);
        assertFalse(sysData.connect);
        assertEquals(8, sysData.comm.getReceiveNumber());

        // address 2: a repeated debug number is skipped, "NO" is not shown
        parsing.parsing(2, 1, 3, "9,5,first");
        parsing.parsing(2, 1, 3, "10,5,again");
        parsing.parsing(2, 1, 3, "11,6,NO");
        parsing.parsing(2, 1, 3, "12,7,second");
        assertEquals(12, sysData.comm.getReceiveNumber());
        // The text area is written on the JavaFX thread, so pending events are drained before it
        // is read.
        WaitForAsyncUtils.waitForFxEvents();
        String[] lines = lookup("#debugText").queryAs(TextArea.class).getText().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith("=>first") && lines[1].endsWith("=>second"), String.join("|", lines));
    }
}
