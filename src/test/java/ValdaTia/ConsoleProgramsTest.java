package ValdaTia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jssc.SerialPortList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ConsoleProgramsTest {

    String output(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buf.toString();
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
        assertTrue(output(() -> new CommCheckParsing().parsing(1, 1, 4, "5,a,b")).startsWith("CheckDataParsing:Serial Data Receive Error"));
    }
}
