package Utility;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Sends System.out to a buffer until closed: {@code try (CapturedOut out = new CapturedOut()) { ... out.text() ... }}. */
public class CapturedOut implements AutoCloseable {

    private final PrintStream saved = System.out;
    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();

    public CapturedOut() {
        System.setOut(new PrintStream(buf, true));
    }

    /** What was printed so far. */
    public String text() {
        return buf.toString();
    }

    @Override
    public void close() {
        System.setOut(saved);
    }
}
