/*
 * Runs a background loop that reads the CPU temperature once a second and sets a hardware PWM duty
 * cycle from fixed temperature bands. The loop starts in the singleton constructor and runs until
 * threadExit is called. setPwm writes the same output directly, so any value it sets lasts only
 * until the loop's next pass.
 */
package Utility;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinPwmOutput;
import com.pi4j.io.gpio.Pin;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.util.CommandArgumentParser;
import com.pi4j.wiringpi.Gpio;

public class FanControl {

    private static FanControl instance = null;

    GpioController gpio = null;
    GpioPinPwmOutput pwm;
    volatile boolean threadSts = true;

    public synchronized static FanControl getInstance() {
        if (instance == null) {
            instance = new FanControl();
        }
        return instance;
    }   

    private FanControl() {
        gpio = GpioFactory.getInstance();
        Pin pin = CommandArgumentParser.getPin(RaspiPin.class, RaspiPin.GPIO_26, new String[]{"test"});
        pwm = gpio.provisionPwmOutputPin(pin);
        //PWM PIN OFF
        pwm.setShutdownOptions(true, PinState.LOW);
        Gpio.pwmSetMode(Gpio.PWM_MODE_MS);
        //PWM RANGE
        Gpio.pwmSetRange(1000);
        //PWM CLOCK DIVISOR
        Gpio.pwmSetClock(1);
        // In mark-space mode with a range of 1000, the duty is a count out of 1000: 400 is 40%
        // high and 800 is 80%. The fan starts off.
        pwm.setPwm(0);

        new Thread(() -> {
            while (threadSts) {
                float cpuTemp = SongUtil.getCpuTemp();

                // Each band includes its lower bound: 49.9 °C gives 0, exactly 50.0 gives 400, 60
                // up to just below 70 gives 500, and 70 or above gives 800.
                if (cpuTemp < 50.0f) {
                    pwm.setPwm(0);
                } else if (cpuTemp >= 50.0f && cpuTemp < 55.0f) {
                    pwm.setPwm(400);
                } else if (cpuTemp >= 55.0f && cpuTemp < 60.0f) {
                    pwm.setPwm(450);
                } else if (cpuTemp >= 60.0f && cpuTemp < 70.0f) {
                    pwm.setPwm(500);
                } else if (cpuTemp >= 70.0f) {
                    pwm.setPwm(800);
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }).start();
    }

    /**
     * The flag is volatile so the loop sees the change; the loop ends after at most one more pass
     * and one-second sleep.
     */
    public void threadExit() {
        threadSts = false;
    }

    public void gpioShutDown() {
        if (gpio != null) {
            gpio.shutdown();
        }
    }
    
    public void setPwm(int duty){
        pwm.setPwm(duty);
    }
}
