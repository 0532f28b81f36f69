/*
 * Counts turns of a two-line rotary input. Both lines are pulled-up inputs, and each state change
 * on the first line moves a counter up or down depending on whether the two lines then read equal.
 * Pins are provisioned in the singleton constructor only if wiringPi setup succeeds; start
 * provisions them later if that did not happen.
 */
package Utility;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalInput;
import com.pi4j.io.gpio.PinPullResistance;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;
import com.pi4j.io.gpio.event.GpioPinDigitalStateChangeEvent;
import com.pi4j.io.gpio.event.GpioPinListenerDigital;
import com.pi4j.wiringpi.Gpio;

public class Dial {

    private static Dial instance = null;
    final GpioController gpio;
    private boolean initSet = false;
    GpioPinDigitalInput encA;
    GpioPinDigitalInput encB;
    private int dialValue = 0;

    public synchronized static Dial getInstance() {
        if (instance == null) {
            instance = new Dial();
        }
        return instance;
    }

    private Dial() {
        this.gpio = GpioFactory.getInstance();
        if (Gpio.wiringPiSetup() == -1) {
            System.out.println(" ==>> GPIO SETUP FAILED");
            this.initSet = false;
        } else {
            this.initSet = true;
            chipInit();
            System.out.println("pi Setup OK...");
        }
    }

    public boolean getSetInit() {
        return this.initSet;
    }

    private void chipInit() {
        encA = gpio.provisionDigitalInputPin(RaspiPin.GPIO_25, PinPullResistance.PULL_UP);
        encB = gpio.provisionDigitalInputPin(RaspiPin.GPIO_29, PinPullResistance.PULL_UP);
        encA.addListener(new GpioPinListenerDigital() {
            @Override
            public void handleGpioPinDigitalStateChangeEvent(GpioPinDigitalStateChangeEvent event) {
                System.out.println("PINA(25)=" + encA.getState() + " PINB(29)=" + encB.getState());
                PinState a = encA.getState();
                PinState b = encB.getState();
                // Only line A raises events, so each change on A counts once: A falling while B is
                // low gives +1, and A falling while B is high gives -1.
                if (a == b) {
                    dialValue++;
                } else {
                    dialValue--;
                }
                System.out.println("Dial = " + dialValue);
            }
        });

    }

    /**
     * encA is null only when the constructor's setup failed, so this call provisions the pins and
     * attaches the listener at that later point.
     */
    public void start() {
        if (encA == null) {
            chipInit();
        }
    }

    public void gpioShutDown() {
        if (gpio != null) {
            gpio.shutdown();
        }
    }
}
