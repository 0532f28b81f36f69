/*
 * Drives the 3D keypad with a range and optional password mode, set directly through the password
 * field, and checks the field, the info label and the returned value. Keys follow
 * DialogRobot.type: digits, '-', '.', b, c, x and e.
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class KeyPadController3DTest extends DialogRobot {

    CompletableFuture<String> open(double min, double max) {
        return open(min, max, false);
    }

    CompletableFuture<String> open(double min, double max, boolean password) {
        return open(() -> {
            KeyPadController3D pad = new KeyPadController3D(owner);
            pad.setMin(min);
            pad.setMax(max);
            pad.password = password;
            return pad.show();
        });
    }

    String info() {
        return lookup("#infoLabel").queryAs(Text.class).getText();
    }

    @Test
    void keypadWithRangeReturnsTypedDecimal() throws Exception {
        CompletableFuture<String> result = open(-50, 100);
        assertEquals("-50.0 ~ 100.0", lookup("#rangeLabel").queryAs(Text.class).getText());
        // 150 exceeds 100, so the field is cleared and the upper-limit message is shown.
        type("150");
        assertEquals("", field());
        assertEquals("The input value exceeded the range upper limit.", info());
        // The second dot is ignored, so "-7..25" becomes "-7.25".
        type("-7..25");
        assertEquals("-7.25", field());
        type("e");
        assertEquals("-7.25", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void minimumAboveOneDigitTakesLongerValuesAndEnterChecksIt() throws Exception {
        CompletableFuture<String> result = open(10, 100);
        // "1" is kept below the minimum of 10, since more digits may follow. Only Enter checks the
        // range, and it leaves the dialog open.
        type("1");
        assertEquals("1", field());
        type("e");
        assertEquals("The input value exceeds the lower limit of the range.", info());
        assertFalse(result.isDone());
        type("5e");
        assertEquals("15", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void dotAsFirstKeyAndDotInPasswordModeAreKept() throws Exception {
        CompletableFuture<String> result = open(0, 1000);
        // A leading dot is kept, and a later second dot is ignored.
        type(".5.");
        assertEquals(".5", field());
        type("e");
        assertEquals(".5", result.get(5, TimeUnit.SECONDS));
        // In password mode, "1.5" is shown as three stars but returned as typed.
        result = open(0, 1000, true);
        type("1.5");
        assertEquals("***", field());
        type("e");
        assertEquals("1.5", result.get(5, TimeUnit.SECONDS));
    }

    @Test
    void clearedInputAndCloseIconReturnNull() throws Exception {
        CompletableFuture<String> result = open(0, 1000);
        // Clearing and then pressing Enter returns null, as the close icon does below.
        type("12ce");
        assertNull(result.get(5, TimeUnit.SECONDS));
        result = open(0, 1000);
        type("12");
        clickOn("#closeIcon");
        assertNull(result.get(5, TimeUnit.SECONDS));
    }
}
