/*
 * Opens JSSCSerial on one end of a socat pty pair and checks its frame parser, first by calling
 * commParsing directly and then through bytes the test writes as the board. Accepted frames reach
 * the callback as address, command, length and a data string that keeps the packet number and
 * drops the trailing check field.
 */
package ValdaTia;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class JSSCSerialTest {

    @Test
    void commParsingChecksStartCodeAndCrcAndJoinsFramesSplitAcrossSerialEvents() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        try (BoardPty pty = new BoardPty()) {
            JSSCSerial serial = new JSSCSerial(pty.port, (addr, command, len, data) -> got.add(addr + " " + command + " " + len + " " + data));
            assertTrue(serial.getStatus());
            // A frame that does not start with '<' and one whose trailing check differs both
            // return 0 and reach no callback.
            assertEquals(0, serial.commParsing("(000102035,a,b,1234>"));
            assertEquals(0, serial.commParsing("<000102035,a,b,4321>"));
            assertTrue(got.isEmpty());
            assertEquals(1, serial.commParsing("<000102035,a,b,1234>"));
            assertEquals(List.of("1 2 3 5,a,b"), got);

            got.clear();
            // Pauses of 300 ms make each part arrive as its own serial event, so the parser must
            // hold the partial text until '>' comes.
            for (String part : new String[] {"<0002010", "36,a", ",b,1234>"}) {
                pty.write(part);
                Thread.sleep(300);
            }
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> !got.isEmpty());
            assertEquals(List.of("2 1 3 6,a,b"), got);

            // one read holds the tail of a frame and the start of the next
            got.clear();
            // The middle write ends one frame and begins the next, and both must come out in
            // order.
            for (String part : new String[] {"<0001010", "37,c,d,1234><0001010", "38,e,f,1234>"}) {
                pty.write(part);
                Thread.sleep(300);
            }
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> got.size() == 2);
            assertEquals(List.of("1 1 3 7,c,d", "1 1 3 8,e,f"), got);
            serial.serialClose();
        }
    }
}
