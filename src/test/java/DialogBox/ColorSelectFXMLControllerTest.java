/*
 * Picks blue from the colour picker's palette and checks that the preview takes the colour, that
 * Apply shows a toast, and that closing returns the hex value. A second open closed without a pick
 * returns "noColor".
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ColorSelectFXMLControllerTest extends DialogRobot {

    CompletableFuture<String> open() {
        return open(() -> new ColorSelectFXMLController(owner).show());
    }

    @Test
    void pickedColourIsReturnedAndApplyShowsTheToast() throws Exception {
        CompletableFuture<String> result = open();
        clickOn(".color-picker");
        // The palette square is found by its fill, since it has no id.
        clickOn(lookup((Rectangle square) -> Color.BLUE.equals(square.getFill())).<Rectangle>query());
        // Blue is written as red, green, blue and then alpha, giving "#0000ffff".
        assertTrue(lookup("#colorAnchor").query().getStyle().contains("#0000ffff"));
        clickOn("#applyBtn");
        // The toast is a Text node holding the Korean for "Applied.", padded with three spaces on
        // each side.
        assertTrue(lookup((Text t) -> t.getText().equals("   적용되었습니다.   ")).tryQuery().isPresent());
        clickOn("#closeIcon");
        assertEquals("#0000ffff", result.get(5, TimeUnit.SECONDS));
        result = open();
        clickOn("#closeIcon");
        assertEquals("noColor", result.get(5, TimeUnit.SECONDS));
    }
}
