/*
 * Captures the standard output of two console helpers. One is the serial port lister, whose text
 * depends on which ports jSSC finds at run time. The other is the check parser, which prints the
 * data when the field count in the string matches the length and prints an error otherwise.
 */
package ValdaTia;

import Utility.CapturedOut;

import jssc.SerialPortList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConsoleProgramsTest {

    String output(Runnable run) {
        CapturedOut out = new CapturedOut();
        // try-with-resources closes the capture even if the runnable throws, and the text is read
        // only after that.
        try (out) {
            run.run();
        }
        return out.text();
    }

    @Test
    void jsscSerialMainListsThePorts() {
        String listed = output(() -> JSSCSerial.main(new String[0]));
        String[] ports = SerialPortList.getPortNames();
        if (ports.length == 0)
            assertEquals("Com Port Not Found", listed.trim());
        else
            assertEquals("Available com-ports:\n" + String.join("\n", ports), listed.trim());
    }

    @Test
    void commCheckParsingComparesFieldCountWithLength() {
        assertTrue(output(() -> new CommCheckParsing().parsing(1, 1, 3, "5,a,b")).startsWith("Addr=1  DATA= 5,a,b"));
        // '5,a,b' has three tokens, so a length of 4 yields the error message.
        assertTrue(output(() -> new CommCheckParsing().parsing(1, 1, 4, "5,a,b")).startsWith("CheckDataParsing:Serial Data Receive Error"));
    }
}
