/*
 * Stand-in for pi4j's wiringPi binding, for running off a Raspberry Pi only. The real class loads
 * the Pi's native library, which fails elsewhere. This one holds just the members that FanControl
 * and Dial call; each reports success and touches no hardware. The off-pi Maven profile puts it
 * ahead of pi4j-core; on a Pi the real class is used.
 */
package com.pi4j.wiringpi;

public class Gpio {

    public static final int PWM_MODE_MS = 0;

    public static int wiringPiSetup() {
        return 0;
    }

    public static void pwmSetMode(int mode) {
    }

    public static void pwmSetRange(int range) {
    }

    public static void pwmSetClock(int divisor) {
    }
}
