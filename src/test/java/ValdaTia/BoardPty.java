package ValdaTia;

import java.io.*;
import java.nio.file.*;

/** A virtual serial pair made with socat: the program opens {@link #port}, the test plays the board. */
public class BoardPty implements AutoCloseable {
    public final String port;
    private final Process socat;
    private final InputStream in;
    private final OutputStream out;

    public BoardPty() throws Exception {
        Path dir = Files.createTempDirectory("pty");
        port = dir + "/app";
        Path board = dir.resolve("board");
        socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + port, "pty,raw,echo=0,link=" + board).start();
        for (int i = 0; i < 50 && !(Files.exists(Path.of(port)) && Files.exists(board)); i++)
            Thread.sleep(100);
        in = new FileInputStream(board.toFile());
        out = new FileOutputStream(board.toFile());
    }

    /** The next frame the program sent, from '<' to '>'. */
    public String readFrame() throws IOException {
        StringBuilder s = new StringBuilder();
        for (int c; (c = in.read()) != '>'; s.append((char) c))
            if (c < 0) throw new EOFException();
        return s.substring(s.lastIndexOf("<")) + ">";
    }

    public void write(String s) throws IOException {
        out.write(s.getBytes());
        out.flush();
    }

    /** A reply to the request frame: its address and code (unless given), its number, then the fields. */
    public static String reply(String req, int code, String... fields) {
        String no = req.substring(9, req.indexOf(','));
        return String.format("<%s%02d%02d%s%s,1234>", req.substring(1, 5), code < 0 ? Integer.parseInt(req.substring(5, 7)) : code,
                fields.length + 1, no, fields.length == 0 ? "" : "," + String.join(",", fields));
    }

    @Override
    public void close() {
        socat.destroy();
    }
}
