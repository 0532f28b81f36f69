/*
 * Runs the Pi devices from SystemData on pi4j's simulated GPIO provider. Listeners on the clock
 * pins rebuild what each device sends, bit by bit. The voice chip is read MSB first into bytes,
 * framed by falls of GPIO_14. The DS1302 clock is emulated in chip(), which also drives the data
 * pin for reads. Other tests set input pins directly and watch System.out or the screen.
 */
package Utility;

import Data.SystemData;

import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioProvider;
import com.pi4j.io.gpio.Pin;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.SimulatedGpioProvider;
import com.pi4j.io.gpio.event.PinDigitalStateChangeEvent;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

import static org.junit.jupiter.api.Assertions.*;

/** The Pi devices on pi4j's simulated GPIO, as SystemData starts them. */
class PiDevicesTest extends FxRobot {

    /**
     * The one SystemData instance, whose devices share the simulated pins across all tests here.
     */
    final SystemData sysData = SystemData.getInstance();
    final GpioProvider gpio = GpioFactory.getDefaultProvider();

    /** Calls onRise with the data pin's state at each rising edge of the clock pin. */
    void onRisingClock(Pin clock, Pin data, java.util.function.Consumer<Boolean> onRise) {
        // Fires on every state change of the clock pin, but only changes to HIGH count; the data
        // pin is sampled at that moment.
        gpio.addListener(clock, e -> {
            if (((PinDigitalStateChangeEvent) e).getState() == PinState.HIGH)
                onRise.accept(gpio.getState(data) == PinState.HIGH);
        });
    }

    @Test
    void voiceClocksOutPlayVolumeAndStopCommands() {
        List<Integer> bytes = new ArrayList<>();
        int[] shift = {0, 0};
        onRisingClock(RaspiPin.GPIO_13, RaspiPin.GPIO_12, bit -> {
            // Bits are shifted in MSB first, and every eighth bit completes a byte.
            shift[0] = shift[0] << 1 | (bit ? 1 : 0);
            if (++shift[1] == 8) {
                bytes.add(shift[0]);
                shift[0] = shift[1] = 0;
            }
        });
        sysData.sound.play(3);
        sysData.sound.voiceVolume(200);
        sysData.sound.voiceStop();
        sysData.keyProcess(7);
        // Each command is three bytes: play(3) gives 0x50, 3, 0; volume 200 gives 0x4E, 128, 0;
        // stop gives 0x58, 0, 0. keyProcess(7) then plays 1 while storing 7 in soundNumber.
        assertEquals(List.of(0x50, 3, 0, 0x4E, 128, 0, 0x58, 0, 0, 0x50, 1, 0), bytes);
        assertEquals(7, sysData.soundNumber);
        assertEquals(PinState.HIGH, gpio.getState(RaspiPin.GPIO_14));
    }

    @Test
    void voiceWritesWavRomToFlashPageByPage() throws Exception {
        // 33124 bytes: 129 full pages of 256 (33024 bytes) plus 100 bytes, each set to i × 7 so
        // that every offset is easy to check.
        byte[] rom = new byte[33124];
        for (int i = 0; i < rom.length; i++) rom[i] = (byte) (i * 7);
        java.nio.file.Path file = java.nio.file.Path.of("wav.rom");
        java.nio.file.Files.write(file, rom);
        List<List<Integer>> frames = new ArrayList<>();
        int[] shift = {0, 0};
        gpio.addListener(RaspiPin.GPIO_14, e -> {
            // Each fall of GPIO_14 starts a new frame, so the bytes clocked in until the next fall
            // form one transaction.
            if (((PinDigitalStateChangeEvent) e).getState() == PinState.LOW) frames.add(new ArrayList<>());
        });
        onRisingClock(RaspiPin.GPIO_13, RaspiPin.GPIO_12, bit -> {
            shift[0] = shift[0] << 1 | (bit ? 1 : 0);
            if (++shift[1] == 8) {
                frames.get(frames.size() - 1).add(shift[0]);
                shift[0] = shift[1] = 0;
            }
        });
        try {
            sysData.sound.writeRom();
        } finally {
            // The file is deleted even when writeRom throws.
            java.nio.file.Files.delete(file);
        }
        List<Integer> pages = new ArrayList<>();
        for (List<Integer> f : frames) {
            // Only frames of 260 bytes opening with 0x02 are checked: three address bytes, high
            // byte first, then 256 data bytes.
            if (f.size() != 260 || f.get(0) != 0x02) continue;
            // For example, bytes 0x00, 0x80, 0x00 give 32768.
            int addr = f.get(1) << 16 | f.get(2) << 8 | f.get(3);
            pages.add(addr);
            // Each data byte must equal the file byte at the same address, or 0 past the file's
            // end. Page 33024 therefore carries 100 file bytes and then 156 zeros, and page 33280
            // is all zeros.
            for (int j = 0; j < 256; j++)
                assertEquals(addr + j < rom.length ? rom[addr + j] & 0xff : 0, f.get(4 + j), "byte " + (addr + j));
        }
        assertEquals(List.of(32768, 33024, 33280), pages);
    }

    @Test
    void fanDutyFollowsCpuTemperature() throws Exception {
        // The duty is set to 300, then the test waits over a second so the fan control's next
        // check can replace it.
        sysData.fanControl.setPwm(300);
        Thread.sleep(1300);
        float t = SongUtil.getCpuTemp();
        // NaN keeps 300. Below 50 gives 0, below 55 gives 400, below 60 gives 450, below 70 gives
        // 500, and anything higher gives 800. For example, 57.3 maps to 450.
        int expected = Float.isNaN(t) ? 300 : t < 50 ? 0 : t < 55 ? 400 : t < 60 ? 450 : t < 70 ? 500 : 800;
        assertEquals(expected, sysData.fanControl.pwm.getPwm());
    }

    @Test
    void lcdPowerAndScreenSaverWokenByTouch() throws Exception {
        FxToolkit.registerPrimaryStage();
        LcdPower lcd = sysData.lcdControl;
        // off drives GPIO_07 and GPIO_23 low, and on raises GPIO_07 again.
        lcd.off();
        assertEquals(PinState.LOW, gpio.getState(RaspiPin.GPIO_07));
        assertEquals(PinState.LOW, gpio.getState(RaspiPin.GPIO_23));
        lcd.on();
        assertEquals(PinState.HIGH, gpio.getState(RaspiPin.GPIO_07));

        // The saver appears as a window with a black root. Clicking it while the LCD is off must
        // close it and raise GPIO_23 again.
        lcd.saveModeStart(0);
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> saver() != null);
        lcd.timeSet(5);
        Node black = saver().getScene().getRoot();
        assertEquals("-fx-background-color:black", black.getStyle());
        lcd.off();
        clickOn(black);
        WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> saver() == null);
        assertEquals(PinState.HIGH, gpio.getState(RaspiPin.GPIO_23));
        lcd.threadExit();
    }

    /**
     * Finds the showing window whose root style contains "black", or returns null when there is
     * none.
     */
    Stage saver() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w.getScene().getRoot().getStyle().contains("black"))
                return (Stage) w;
        return null;
    }

    /** A DS1302 on the three pins: clocks in a command byte, then a data byte in or out, LSB first. */
    int[] chip(Runnable during) {
        // reg holds one value per command byte. GPIO_03 changing in either direction resets the
        // bit count, the command and the data.
        int[] reg = new int[256];
        int[] s = {0, 0, 0}; // bit count, command, data
        gpio.addListener(RaspiPin.GPIO_03, e -> s[0] = s[1] = s[2] = 0);
        onRisingClock(RaspiPin.GPIO_00, RaspiPin.GPIO_02, bit -> {
            int n = s[0]++;
            if (n < 8) s[1] |= (bit ? 1 : 0) << n;
            else if ((s[1] & 1) == 0 && n < 16) {
                // For a write command, with the low bit clear, bits 8 to 15 form the data byte. It
                // is stored under the command when bit 15 arrives.
                s[2] |= (bit ? 1 : 0) << (n - 8);
                if (n == 15) reg[s[1]] = s[2];
            }
            // For a read command, with the low bit set, the data pin is driven from the rising
            // edge of the last command bit onward with bit n − 7 of the matching write register.
            // So command 0x8d reads what 0x8c stored.
            if ((s[1] & 1) == 1 && n >= 7 && n < 15)
                ((SimulatedGpioProvider) gpio).setState(RaspiPin.GPIO_02,
                        PinState.getState((reg[s[1] & 0xfe] >> (n - 7) & 1) == 1));
        });
        during.run();
        return reg;
    }

    @Test
    void ds1302TimeSetReadBackAndAutoTimeSet() throws Exception {
        DS1302 rtc = sysData.rtcClock;
        int[] reg = chip(() -> {});
        rtc.dS1302TimeSet(BCD.DecimalToBCD(26)[0], BCD.DecimalToBCD(12)[0], BCD.DecimalToBCD(31)[0],
                BCD.DecimalToBCD(23)[0], BCD.DecimalToBCD(59)[0], BCD.DecimalToBCD(58)[0]);
        // Year 26 is stored as BCD 0x26 in register 0x8c.
        assertEquals(0x26, reg[0x8c]);
        // rtcRead returns the six fields in the order they were set, then four zero bytes.
        assertArrayEquals(new byte[]{0x26, 0x12, 0x31, 0x23, 0x59, 0x58, 0, 0, 0, 0}, rtc.rtcRead());

        rtc.autoTimeSet();
        // autoTimeSet is checked only while Ethernet is up: the year minus 2000 and the day of the
        // month must read back in BCD.
        if (SongUtil.checkEthernet()) {
            LocalDate today = LocalDate.now();
            byte[] time = rtc.rtcRead();
            assertEquals(BCD.DecimalToBCD(today.getYear() - 2000)[0], time[0]);
            assertEquals(BCD.DecimalToBCD(today.getDayOfMonth())[0], time[2]);
        }

        try (CapturedOut out = new CapturedOut()) {
            rtc.dS1302TimeSet((byte) 0x25, (byte) 0x01, (byte) 0x16, (byte) 0x16, (byte) 0x16, (byte) 0x00);
            Thread test = new Thread(rtc::rtcTest);
            test.setDaemon(true);
            test.start();
            // rtcTest prints the clock as "RTC:" followed by the date and time. The match stops at
            // the tens digit of the seconds, so a few seconds of running still pass.
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> out.text().contains("RTC:2025-01-16 16:16:0"));
        }
    }

    @Test
    void dialCountsUpAndDown() throws Exception {
        sysData.dial.start(); // the pins are already set up, so each step still counts once
        try (CapturedOut out = new CapturedOut()) {
            SimulatedGpioProvider pins = (SimulatedGpioProvider) gpio;
            // GPIO_29 low, then GPIO_25 high, counts down to -1. Dropping GPIO_25 counts back up
            // to 0. GPIO_29 high with GPIO_25 high counts up to 1.
            pins.setState(RaspiPin.GPIO_29, PinState.LOW);
            pins.setState(RaspiPin.GPIO_25, PinState.HIGH);
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> out.text().contains("Dial = -1\n"));
            pins.setState(RaspiPin.GPIO_25, PinState.LOW);
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> out.text().contains("Dial = 0\n"));
            pins.setState(RaspiPin.GPIO_29, PinState.HIGH);
            pins.setState(RaspiPin.GPIO_25, PinState.HIGH);
            WaitForAsyncUtils.waitFor(5, TimeUnit.SECONDS, () -> out.text().contains("Dial = 1\n"));
        }
    }
}
