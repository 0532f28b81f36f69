/*
 * Shows a short message in a transparent, undecorated window owned by the main stage: it fades in,
 * holds, fades out and closes. The two out overloads pad the text with spaces and supply timings
 * and a position. makeText builds the window and chains the timelines, with a worker thread doing
 * only the hold between them so the JavaFX thread is not blocked.
 */
package Utility;

import Data.SystemData;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

public class ToastMessage {

    /**
     * Uses 10 ms fades around a 1000 ms hold, at the position the caller gives.
     */
    public static void out(String msg,double sx,double sy) {
        SystemData sysData = SystemData.getInstance();
        String outmsg = "   " + msg + "   ";
        ToastMessage.makeText(sysData.primaryStage, outmsg, 1000, 10, 10,sx,sy);
    }

    public static void out(String msg) {
        SystemData sysData = SystemData.getInstance();
        String outmsg = "   " + msg + "   ";
        // x assumes a toast about 100 px wide, so with LCD_X 1024 it starts at 462. Total time is
        // 100 + 1000 + 200 = 1300 ms.
        ToastMessage.makeText(sysData.primaryStage, outmsg, 1000, 100, 200,(sysData.LCD_X-100)/2,300.0);
    }

    /**
     * Creates a Stage, so it must be called on the JavaFX application thread; it returns as soon
     * as the window is shown and the fade-in has begun.
     */
    public static void makeText(Stage ownerStage, String toastMsg, int toastDelay, int fadeInDelay, int fadeOutDelay, double sx, double sy) {
        Stage toastStage = new Stage();
        toastStage.initOwner(ownerStage);
        toastStage.setResizable(false);
        toastStage.initStyle(StageStyle.TRANSPARENT);

        Text text = new Text(toastMsg);
        text.setFont(Font.font("Verdana", 16));
        text.setFill(Color.BLACK);

        StackPane root = new StackPane(text);
        root.setStyle("-fx-background-radius: 20; -fx-background-color: orange; -fx-padding: 10px;");
        // The root starts fully transparent, and the timelines animate its opacity rather than the
        // window's, so the orange rounded box fades while the window stays open.
        root.setOpacity(0);

        Scene scene = new Scene(root);
        scene.setFill(Color.TRANSPARENT);
        toastStage.setScene(scene);
        toastStage.centerOnScreen();
        // setX and setY come after centerOnScreen and override it, so the window ends up at sx,
        // sy.
        toastStage.setX(sx);
        toastStage.setY(sy);
        toastStage.show();
        Timeline fadeInTimeline = new Timeline();
        KeyFrame fadeInKey1 = new KeyFrame(Duration.millis(fadeInDelay),
                new KeyValue(toastStage.getScene().getRoot().opacityProperty(), 1));
        fadeInTimeline.getKeyFrames().add(fadeInKey1);
        fadeInTimeline.setOnFinished((ae) -> {
            // The hold runs on a new thread so the toastDelay sleep leaves the JavaFX thread free;
            // an interrupt only cuts the hold short.
            new Thread(() -> {

                try {
                    Thread.sleep(toastDelay);
                } catch (InterruptedException e) {
                    System.out.println("Error Toast");
                }

                Timeline fadeOutTimeline = new Timeline();
                KeyFrame fadeOutKey1 = new KeyFrame(Duration.millis(fadeOutDelay),
                        new KeyValue(toastStage.getScene().getRoot().opacityProperty(), 0));
                fadeOutTimeline.getKeyFrames().add(fadeOutKey1);

                fadeOutTimeline.setOnFinished((aeb) -> {
                    toastStage.close();
                });
                // Played on the JavaFX thread, which runs the animations.
                Platform.runLater(fadeOutTimeline::play);
            }).start();
        });
        fadeInTimeline.play();
    }
}
