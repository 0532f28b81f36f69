/*
 * Controller for an FXML view that needs no fields or startup work.
 */
package main;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class EmptyFXMLController implements Initializable {

    public void initialize(URL url, ResourceBundle rb) {
    }

    
}
