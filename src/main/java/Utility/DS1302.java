/*
 * Drives a real-time clock chip over three GPIO lines: a chip select line, a clock line, and a
 * data line that switches between output and input. Each byte is sent or received least
 * significant bit first, with busy-wait delays between steps. autoTimeSet is the entry point: with
 * a network link it turns NTP on and writes the system time into the chip, otherwise it turns NTP
 * off and sets the system date and time from the chip. Every register access goes through
 * dS1302WriteByte or dS1302ReadByte, each framed by chip select. dS1302Init runs before each full
 * set or read.
 */
package Utility;

import Data.SystemData;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalMultipurpose;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.PinMode;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DS1302 {

    /**
     * Created lazily in getInstance, which is synchronized so only one instance provisions the
     * three pins.
     */
    private static DS1302 instance = null;

    final GpioController gpio;
    final GpioPinDigitalOutput rtcCs;
    final GpioPinDigitalOutput rtcClk;
    /**
     * The data line's mode flips to input only inside dS1302InByte and is switched back to output
     * before that method returns.
     */
    GpioPinDigitalMultipurpose rtcIo;

    public synchronized static DS1302 getInstance() {
        if (instance == null) {
            instance = new DS1302();
        }
        return instance;
    }

    private DS1302() {
        gpio = GpioFactory.getInstance();
        // Chip select starts high and clock starts low; dS1302Stop later drives select low, which
        // ends each transfer.
        rtcCs = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_03, "rtcCs", PinState.HIGH);
        rtcClk = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_00, "rtcClk", PinState.LOW);
        rtcIo = gpio.provisionDigitalMultipurposePin(RaspiPin.GPIO_02, PinMode.DIGITAL_OUTPUT);

        // When the GPIO controller shuts down, all three pins are left high.
        rtcCs.setShutdownOptions(true, PinState.HIGH);
        rtcClk.setShutdownOptions(true, PinState.HIGH);
        rtcIo.setShutdownOptions(true, PinState.HIGH);
    }

    public void autoTimeSet() {
        SystemData sysData = SystemData.getInstance();

        // With a link, network time is the source: NTP is enabled and the current local time is
        // copied into the chip.
        if (SongUtil.checkEthernet()) {
            SongUtil.systemExec("sudo timedatectl set-ntp yes");
            LocalDateTime now = LocalDateTime.now();
            // Formatting and then splitting on commas yields six numeric fields in the order year,
            // month, day, hour, minute, second.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy,MM,dd,HH,mm,ss");
            String formatDateTime = now.format(formatter);
            StringTokenizer st = new StringTokenizer(formatDateTime, ",");
            int year = Integer.valueOf(st.nextToken().trim());
            // The chip gets a two-digit year, so 2025 becomes 25; the read path below restores the
            // century by prefixing "20".
            year = year - 2000;
            int month = Integer.valueOf(st.nextToken().trim());
            int day = Integer.valueOf(st.nextToken().trim());
            int hour = Integer.valueOf(st.nextToken().trim());
            int min = Integer.valueOf(st.nextToken().trim());
            int sec = Integer.valueOf(st.nextToken().trim());

            byte year1[] = BCD.DecimalToBCD(year);
            byte month1[] = BCD.DecimalToBCD(month);
            byte day1[] = BCD.DecimalToBCD(day);
            byte hour1[] = BCD.DecimalToBCD(hour);
            byte min1[] = BCD.DecimalToBCD(min);
            byte sec1[] = BCD.DecimalToBCD(sec);

            // The write goes through the instance held in SystemData rather than this one, and
            // only the first byte of each conversion result is passed.
            sysData.rtcClock.dS1302TimeSet(year1[0], month1[0], day1[0], hour1[0], min1[0], sec1[0]);

            System.out.println("LAN 이 연결되어있어 시간을 RTC에 설정함.");
        } else {
            SongUtil.systemExec("sudo timedatectl set-ntp no");
            // Each register byte holds two decimal digits, so %02x prints it directly: a minute
            // byte of 0x37 prints "37".
            byte[] time = rtcRead();
            System.out.println(String.format("RTC Read Time = 20%02x-%02x-%02x %02x:%02x:%02x",
                    time[0], time[1], time[2], time[3], time[4], time[5]));
            // Date and time are set by two separate date commands, date first; the second command
            // changes only the time of day on the date just set.
            String date = String.format("20%02x%02x%02x", time[0], time[1], time[2]);
            String dateSet = "sudo date +%Y%m%d -s " + date;

            String time1 = String.format("%02x:%02x:%02x", time[3], time[4], time[5]);
            String timeSet = "sudo date +%T -s " + time1;

            SongUtil.systemExec(dateSet);
            SongUtil.systemExec(timeSet);
            System.out.println("LAN 이 연결되어있지않아 시간을 RTC에서 읽어옴.");
        }
    }

    public void gpioShutDown() {
        if (gpio != null) {
            gpio.shutdown();
        }
    }

    /**
     * Spins on System.nanoTime rather than sleeping, keeping a core busy for the whole delay;
     * every call in this class passes 1000 ns.
     */
    private void waitNano(long nanos) {
        long firstTime = System.nanoTime();
        long nowTime;
        do {
            nowTime = System.nanoTime();
        } while (nowTime < firstTime + nanos);
    }

    private void dS1302DataPort_InMode() {
        rtcIo.setMode(PinMode.DIGITAL_INPUT);
    }

    private void dS1302DataPort_OutMode() {
        rtcIo.setMode(PinMode.DIGITAL_OUTPUT);
    }

    /**
     * One clock pulse: high for about 1 µs, then low for about 1 µs, leaving the line low so the
     * next bit can be placed before the next rising edge.
     */
    private void dS1302Clock() {
        rtcClk.high();
        waitNano(1000);
        rtcClk.low();
        waitNano(1000);
    }

    private void dS1302Data(int s) {
        if (s == 1) {
            rtcIo.high();
        } else {
            rtcIo.low();
        }
    }

    /**
     * Raising chip select opens a transfer; the 1 µs wait comes before the first clock pulse.
     */
    private void dS1302Start() {
        rtcCs.high();
        waitNano(1000);
    }

    private void dS1302Stop() {
        rtcCs.low();
        waitNano(1000);
    }

    /**
     * Sends eight bits, bit 0 first: each bit is placed on the data line, held 1 µs, then clocked.
     * For 0x81 the line carries 1,0,0,0,0,0,0,1.
     */
    private void dS1302OutByte(byte data) {
        byte i;
        byte temp;
        /* shift out LSB first */
        if ((data & 0x01) == 1) {
            dS1302Data(1);
        } else {
            dS1302Data(0);
        }
        waitNano(1000);
        dS1302Clock();

        for (i = 1; i < 8; i++) {
            // The sign extension from shifting a negative byte has no effect, because only bit 0
            // of the shifted value is tested.
            temp = (byte) (data >> i);
            if ((temp & 0x01) == 1) {
                dS1302Data(1);
            } else {
                dS1302Data(0);
            }
            waitNano(1000);
            dS1302Clock();
        }
    }

    /**
     * Write commands have bit 0 cleared, so the same address can be passed to both this method and
     * dS1302ReadByte: 0x81 becomes 0x80 here.
     */
    private void dS1302WriteByte(byte command, byte data) {
        dS1302Start();
        dS1302OutByte((byte) (command & 0xfe));
        dS1302OutByte(data);
        dS1302Stop();
    }

    /**
     * Samples the data line before each clock pulse and sets bit i of the result when the line is
     * high, so the first bit read becomes bit 0. The line goes back to output mode before
     * returning, so later writes can drive it.
     */
    private byte dS1302InByte() {
        byte i;
        byte c = 0;
        dS1302DataPort_InMode();
        waitNano(1000);

        for (i = 0; i < 8; i++) {
            boolean sts = rtcIo.isHigh();
            if (sts) {
                // Equivalent to c |= 1 << i for i from 0 to 7.
                switch (i) {
                    case 0: {
                        c |= 0x01;
                        break;
                    }
                    case 1: {
                        c |= 0x02;
                        break;
                    }
                    case 2: {
                        c |= 0x04;
                        break;
                    }
                    case 3: {
                        c |= 0x08;
                        break;
                    }
                    case 4: {
                        c |= 0x10;
                        break;
                    }
                    case 5: {
                        c |= 0x20;
                        break;
                    }
                    case 6: {
                        c |= 0x40;
                        break;
                    }
                    case 7: {
                        c |= 0x80;
                        break;
                    }
                }
            }
            dS1302Clock();
        }
        dS1302DataPort_OutMode();
        waitNano(1000);
        return c;
    }

    /**
     * Read commands have bit 0 set, so 0x80 becomes 0x81; chip select stays high across both the
     * command and the reply.
     */
    private byte dS1302ReadByte(byte command) {
        byte i = 0;
        dS1302Start();
        dS1302OutByte((byte) (command | 0x01));
        i = dS1302InByte();
        dS1302Stop();
        return (i);
    }

    /**
     * Writes 0x00 to address 0x8e and 0xA5 to 0x90 before touching the time registers. Each
     * rewrite below is read, mask, write, so only bit 7 changes and the stored digits are kept.
     */
    private void dS1302Init() {
        byte i;
        dS1302WriteByte((byte) 0x8e, (byte) 0x00);
        dS1302WriteByte((byte) 0x90, (byte) 0xA5);
        // clear bit 7 of the seconds register
        i = dS1302ReadByte((byte) 0x80);
        i &= 0x7f;
        dS1302WriteByte((byte) 0x80, i);
        // clear bit 7 of the hour register
        i = dS1302ReadByte((byte) 0x84);
        i &= 0x7f;
        dS1302WriteByte((byte) 0x84, i);
    }

    /**
     * Fixed date and time that dS1302InitSet writes in place of live values.
     */
    final byte TESTYEAR = 25;
    final byte TESTMONTH = 1;
    final byte TESTDATE = 16;
    final byte TESTDAY = 16;
    final byte TESTHOUR = 16;
    final byte TESTMIN = 16;
    final byte TESTSEC = 0;

    private void dS1302InitSet() {
        dS1302Init();
        dS1302WriteByte((byte) 0x80, (byte) (TESTSEC & 0x7f));
        dS1302WriteByte((byte) 0x82, TESTMIN);
        //save MSB  
        byte time = dS1302ReadByte((byte) 0x85);
        time = (byte) ((time & 0x80) | TESTHOUR);
        dS1302WriteByte((byte) 0x84, time);
        dS1302WriteByte((byte) 0x86, TESTDATE);
        dS1302WriteByte((byte) 0x88, TESTMONTH);
        dS1302WriteByte((byte) 0x8c, TESTYEAR);
        System.out.println(String.format("RTC Set OK:%02x/%02x/%02x %02x:%02x:%02x\n",
                TESTYEAR, TESTMONTH, TESTDATE, TESTHOUR, TESTMIN, TESTSEC));
    }

    /**
     * Expects each argument already in register form, as autoTimeSet supplies it. Writes go in the
     * order seconds, minutes, hour, date, month, year, each as its own framed transfer.
     */
    public void dS1302TimeSet(byte year, byte mon, byte day, byte hour, byte min, byte sec) {
        System.out.println("dS1302TimeSet Start...");
        dS1302Init();
        dS1302WriteByte((byte) 0x80, sec);
        dS1302WriteByte((byte) 0x82, min);
        // Keeps bit 7 of the current hour register and ORs in the new hour, so an hour argument
        // with bit 7 set would set that bit regardless.
        byte time = dS1302ReadByte((byte) 0x85);
        time = (byte) ((time & 0x80) | hour);
        dS1302WriteByte((byte) 0x84, time);
        dS1302WriteByte((byte) 0x86, day);
        dS1302WriteByte((byte) 0x88, mon);
        dS1302WriteByte((byte) 0x8c, year);
        System.out.println(String.format("RTC Time Set OK:%02x/%02x/%02x %02x:%02x:%02x\n",
                year, mon, day, hour, min, sec));
    }

    /**
     * Returns a 10-byte array in which only indexes 0 to 5 are filled: year, month, date, hour,
     * minute, second. Indexes 6 to 9 stay zero.
     */
    public byte[] rtcRead() {

        dS1302Init();
        // RTC
        byte[] time = new byte[10];
        // Bit 7 of the seconds byte and the top two bits of the hour byte are masked off, so only
        // the time digits remain.
        time[5] = (byte) (dS1302ReadByte((byte) 0x81) & 0x7f);
        time[4] = dS1302ReadByte((byte) 0x83);
        time[3] = (byte) (dS1302ReadByte((byte) 0x85) & 0x3f);
        time[2] = dS1302ReadByte((byte) 0x87);
        time[1] = dS1302ReadByte((byte) 0x89);
        time[0] = dS1302ReadByte((byte) 0x8D);
        System.out.println(String.format("RTC Read:%02x/%02x/%02x %02x:%02x:%02x\n",
                time[0], time[1], time[2], time[3], time[4], time[5]));
        return time;
    }

    /**
     * Loops forever, reading and printing the clock every 500 ms; an interrupt is logged and the
     * loop carries on.
     */
    public void rtcTest() {

        dS1302Init();

        for (;;) {

            // RTC
            byte sec = (byte) (dS1302ReadByte((byte) 0x81) & 0x7f);
            byte minute = dS1302ReadByte((byte) 0x83);
            byte hour = (byte) (dS1302ReadByte((byte) 0x85) & 0x3f);
            byte date = dS1302ReadByte((byte) 0x87);
            byte month = dS1302ReadByte((byte) 0x89);
            byte year = dS1302ReadByte((byte) 0x8D);
            // Adding 8192 (0x2000) puts the century in front under %x, so a year byte of 0x25
            // prints as 2025.
            System.out.println(String.format("RTC:%02x-%02x-%02x %02x:%02x:%02x\n",
                    8192 + year, month, date, hour, minute, sec));

            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                Logger.getLogger(DS1302.class.getName()).log(Level.SEVERE, null, ex);
            }
        } //for
    }

}
