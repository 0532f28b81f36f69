/*
 * Drives the 2D keypad through DialogRobot.type and checks the field, the range and info labels,
 * and the value show() returns. setup configures each pad on the FX thread before show(). The
 * tests cover decimal and integer modes, range rejection as keys are typed and on Enter, password
 * masking, and the exit key and close icon returning null.
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class KeyPadController2DTest extends DialogRobot {

    CompletableFuture<String> open(Consumer<KeyPadController2D> setup) {
        return open(() -> {
            KeyPadController2D pad = new KeyPadController2D(owner);
            setup.accept(pad);
            return pad.show();
        });
    }

    String shown(String id) {
        return lookup(id).<Text>query().getText();
    }

    @Test
    void decimalKeypadWithRangeReturnsTypedNumber() throws Exception {
        CompletableFuture<String> result = open(pad -> {
            pad.setInteger(false);
            pad.setMin(-50);
            pad.setMax(100);
        });
        assertEquals("-50.0 ~ 100.0", shown("#rangeLabel"));
        // A dot as the first key is kept as is, giving ".5".
        type(".5");
        assertEquals(".5", field());
        // c clears the field, and a minus is accepted as the first key.
        type("c-12.5");
        assertEquals("-12.5", field());
        type("e");
        assertEquals("-12.5", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void integerByDefaultRangeClearsAndMinusOnlyLeads() throws Exception {
        CompletableFuture<String> result = open(pad -> {
            pad.setMin(-50);
            pad.setMax(100);
        });
        // Integer mode is the default and ignores the dot, so "1.5" becomes "15".
        type("1.5");
        assertEquals("15", field());
        // "150" exceeds the upper limit of 100, so the field is cleared and the upper-limit
        // message is shown.
        type("0");
        assertEquals("", field());
        assertEquals("The input value exceeded the range upper limit.", shown("#infoLabel"));
        // "-60" is below -50 and is cleared the same way, with the lower-limit message.
        type("-60");
        assertEquals("", field());
        assertEquals("The input value exceeds the lower limit of the range.", shown("#infoLabel"));
        // A minus after a digit is ignored.
        type("5-");
        assertEquals("5", field());
        // Backspace empties the field, and Enter on an empty field returns null.
        type("be");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void minimumAboveOneDigitTakesLongerValuesAndEnterChecksIt() throws Exception {
        CompletableFuture<String> result = open(pad -> {
            pad.setMin(10);
            pad.setMax(100);
        });
        // "1" is below the minimum of 10 but stays, because more digits could still bring it into
        // range.
        type("1");
        assertEquals("1", field());
        // Enter checks the range itself, shows the message and keeps the dialog open.
        type("e");
        assertEquals("The input value exceeds the lower limit of the range.", shown("#infoLabel"));
        assertFalse(result.isDone());
        type("5e");
        assertEquals("15", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void passwordModeMasksTheDisplayButReturnsTheTypedValue() throws Exception {
        CompletableFuture<String> result = open(pad -> {
            pad.passwdMode();
            pad.setInteger(false);
        });
        // The typed value is "1.5" after backspace removes the 9. The display shows one star per
        // character.
        type("1.59b");
        assertEquals("***", field());
        type("e");
        assertEquals("1.5", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void exitKeyAndCloseIconDiscardTheInput() throws Exception {
        CompletableFuture<String> result = open(pad -> { });
        // The exit key discards "12" and returns null, as the close icon does below.
        type("12x");
        assertNull(result.get(5, TimeUnit.SECONDS));
        result = open(pad -> { });
        type("12");
        clickOn("#closeIcon");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }
}
