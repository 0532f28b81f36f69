/*
 * Starts the whole application and plays the board over a BoardPty. A daemon thread reads each
 * frame the program sends, records it in seen, and writes back whatever the function held in board
 * returns, or nothing when that function gives null. Swapping that function mid-test changes how
 * the board behaves while MainCommThread keeps polling, so one test walks through normal
 * measurement, a missed reply and the command queue. SystemData is a singleton, so the serial
 * class, thread and flags set here are the ones the running screens use.
 */
package Control;

import Data.SystemData;
import ValdaTia.*;
import static ValdaTia.BoardPty.reply;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javafx.scene.Node;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

class MainCommThreadTest extends FxRobot {

    /**
     * Every frame the board has read, in order. It is copy-on-write because the board thread
     * appends while the test thread reads sizes, indexes and sublists.
     */
    final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * The board's current answering rule. The AtomicReference makes a set from the test thread
     * visible to the board thread when it handles its next frame.
     */
    final AtomicReference<Function<String, String>> board = new AtomicReference<>();

    @Test
    void sensorPacketsFillMeasureTabMissedRepliesAreResentQueueWaitsForItsAnswer() throws Exception {
        FxToolkit.registerPrimaryStage();
        FxToolkit.setupApplication(main.Main.class);
        SystemData sysData = SystemData.getInstance();
        List<Paint> led = new CopyOnWriteArrayList<>();
        // Records every fill the status LED takes, so the later check can see both colours even
        // though the LED is never sampled at a fixed moment.
        lookup("#stsLed").queryAs(Circle.class).fillProperty().addListener((o, a, b) -> led.add(b));
        try (BoardPty pty = new BoardPty()) {
            Thread boardThread = new Thread(() -> {
                try {
                    // Any exception from the pty ends the loop, so the thread stops without
                    // failing the test.
                    while (true) {
                        String req = pty.readFrame();
                        seen.add(req);
                        String answer = board.get().apply(req);
                        if (answer != null) pty.write(answer);
                    }
                } catch (Exception e) {
                }
            });
            boardThread.setDaemon(true);
            boardThread.start();
            // Answers only measure-poll frames, those starting "<000101", with 34 fields. Each
            // field is "1.0" except the ones set below. Any other frame gets no reply.
            Function<String, String> measuring = req -> {
                String[] f = new String[34];
                Arrays.fill(f, "1.0");
                f[7] = "25.0";                          // Temp
                f[2] = "-99.0";                         // CO not used
                f[18] = "1";                            // motion detect
                f[19] = "1";                            // LoRa status
                f[20] = "FW1.2";
                f[32] = "10.0.0.5";
                f[33] = "-61";
                return req.startsWith("<000101") ? reply(req, -1, f) : null;
            };
            board.set(measuring);
            // as CommOpenFXMLController.openBtnOnAction opens the port
            sysData.comm.SerialClass = new JSSCSerial(pty.port, new BoardDataParsing());
            sysData.mainCommThread = new MainCommThread();
            sysData.mainCommThread.start();
            sysData.comm.comPort = true;
            sysData.connect = true;

            // The temperature text changes only once the first poll's reply has been parsed and
            // shown. waitForFxEvents then lets the rest of that screen update finish.
            waitFor(() -> "25.0".equals(text("#tempText")));
            WaitForAsyncUtils.waitForFxEvents();
            // The first frame out is the measure poll: "<00010101", then digits, then ",1234>".
            assertTrue(seen.get(0).matches("<00010101\\d+,1234>"), seen.get(0));
            // 77.0 is 25 × 9 / 5 + 32, derived from the 25.0 temperature. CO's -99.0 shows as "Not
            // Use", and motion 1 shows as "detect".
            assertEquals("77.0", text("#tempText1"));
            assertEquals("Not Use", text("#coText"));
            assertEquals("detect", text("#motionText"));
            assertEquals("1", text("#loraText"));
            assertEquals("FW1.2", text("#fwVersionLabel"));
            assertEquals("10.0.0.5", text("#wifiIP"));
            assertEquals("-61", text("#wifiLevel"));
            waitFor(() -> "Connection OK".equals(text("#conLabel")));
            // The LED must have been both orange and dark gray, so it blinked at least once.
            waitFor(() -> led.contains(Color.ORANGE) && led.contains(Color.DARKGRAY));

            // a missed reply: "No Connection", and the same frame goes out again
            board.set(req -> null);
            // With no answer, the label drops to "No Connection". The two frames seen after that
            // point must be identical, so the unanswered frame went out again instead of a new
            // one.
            waitFor(() -> "No Connection".equals(text("#conLabel")));
            int missed = seen.size();
            waitFor(() -> seen.size() >= missed + 2);
            assertEquals(seen.get(missed), seen.get(missed + 1));
            board.set(measuring);
            waitFor(() -> "Connection OK".equals(text("#conLabel")));

            // queued commands: the first stays until a reply with its number and its code, and
            // only then does the second go out
            int start = seen.size();
            // The REQ frame, code 38, is answered with 39 passed as reply's code argument. The
            // queue must still hold both commands afterwards.
            board.set(req -> req.startsWith("<000138") ? reply(req, 39, "9.9", "9.9") : measuring.apply(req));
            sysData.comm.setTxArray(command(38, "REQ,"));
            sysData.comm.setTxArray(command(2, "WHO,"));
            // Waits for at least two non-poll frames, that is, REQ sent and then resent.
            waitFor(() -> commands(start).size() >= 2);
            assertEquals(2, sysData.comm.getTxArrayLen());
            int wrongCode = seen.size();
            // This reply is built from a different frame head than the request, so its number does
            // not match. Both commands must again stay queued.
            board.set(req -> req.startsWith("<000138") ? reply("<000138019998,", -1, "9.9", "9.9") : measuring.apply(req));
            waitFor(() -> commands(wrongCode).size() >= 2);
            assertEquals(2, sysData.comm.getTxArrayLen());
            // Now REQ gets a matching reply carrying 1.5 and 2.5, and WHO, whose frames start
            // "<000102", gets one too. The queue then drains to zero.
            board.set(req -> req.startsWith("<000102") ? reply(req, -1, "LEO") : req.startsWith("<000138")
                    ? reply(req, -1, "1.5", "2.5") : measuring.apply(req));
            waitFor(() -> sysData.comm.getTxArrayLen() == 0);
            List<String> sent = commands(start);
            String first = sent.get(0);
            assertTrue(first.matches("<00013802\\d+,REQ,1234>"), first);
            // Every non-poll frame before the last is the same REQ frame, so WHO never went out
            // while REQ waited. The last frame is WHO.
            assertTrue(sent.subList(0, sent.size() - 1).stream().allMatch(first::equals), sent.toString());
            assertTrue(sent.get(sent.size() - 1).startsWith("<00010202"), sent.toString());
            // 1.5, the first field of REQ's matching reply, ends up in co2CalA.
            assertEquals(1.5, sysData.sensor.co2CalA);
            // The thread is stopped and the port closed before the pty closes at the end of the
            // try.
            sysData.mainCommThread.threadExit();
            sysData.comm.SerialClass.serialClose();
        }
    }

    /**
     * Frames from index from onward with the measure polls removed, leaving only the queued
     * commands.
     */
    List<String> commands(int from) {
        return seen.subList(from, seen.size()).stream().filter(f -> !f.startsWith("<000101")).toList();
    }

    /**
     * Builds a command frame for address 1 with the given function code and data, ready for
     * setTxArray.
     */
    static CommFormat command(int code, String data) {
        CommFormat f = new CommFormat();
        f.setAddr(1);
        f.setFuncCode(code);
        f.setLength(1);
        f.setTxData(data);
        return f;
    }

    /**
     * Reads the text of a Labeled control or a text input, whichever node the id names. Any other
     * node type fails the cast.
     */
    String text(String id) {
        Node n = lookup(id).query();
        return n instanceof Labeled ? ((Labeled) n).getText() : ((TextInputControl) n).getText();
    }

    /**
     * Polls the condition until it is true, and fails after 10 seconds.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        WaitForAsyncUtils.waitFor(10, TimeUnit.SECONDS, condition);
    }
}
