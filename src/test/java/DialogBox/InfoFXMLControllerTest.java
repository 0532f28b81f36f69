/*
 * Opens the info dialog with a title and two info lines, checks that each label shows its text,
 * and checks that both the close button and the close icon end show() within five seconds. show()
 * returns nothing here, so the future carries null.
 */
package DialogBox;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Label;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class InfoFXMLControllerTest extends DialogRobot {

    CompletableFuture<Void> open() {
        return open(() -> {
            InfoFXMLController dialog = new InfoFXMLController(owner);
            dialog.setTitle("CH1");
            dialog.setInfo("Sensor one");
            dialog.setInfo1("Zero cal done");
            dialog.show();
            return null;
        });
    }

    @Test
    void showsItsTextAndClosesFromButtonOrIcon() throws Exception {
        // The first dialog is closed by the button and the second by the icon.
        CompletableFuture<Void> closed = open();
        assertEquals("CH1", lookup("#title").queryAs(Label.class).getText());
        assertEquals("Sensor one", lookup("#infoText").queryAs(Label.class).getText());
        assertEquals("Zero cal done", lookup("#infoText1").queryAs(Label.class).getText());
        clickOn("#closeBtn");
        closed.get(5, TimeUnit.SECONDS);
        closed = open();
        clickOn("#closeIcon");
        closed.get(5, TimeUnit.SECONDS);
    }
}
