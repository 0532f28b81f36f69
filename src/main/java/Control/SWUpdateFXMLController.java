/*
 * Shows a window-modal dialog that checks a mounted USB drive for an update and copies it into
 * place. The constructor loads the FXML with this object as its controller, so initialize runs
 * during loading and calls fileCheck to set the labels and buttons. fileCheck looks for a marker
 * file and then for the jar on the drive. The check button repeats that check, and the update
 * button copies the jar only when the check passes. After a copy, only the reboot button stays
 * enabled. The title pane lets the window be dragged.
 */
package Control;

import Data.SystemData;

import Utility.SongUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

public class SWUpdateFXMLController implements Initializable {
    
    private Stage       myStage;
    private Scene       myScene;
    SystemData          sysData;
    
    @FXML
    private Button closeBtn;

    @FXML
    private Label title;

    @FXML
    private Label infoLabel1;

    @FXML
    private Label infoLabel2;
    
    @FXML
    private Button upDateBtn;
    
    @FXML
    private Button usbBtn;

    @FXML
    private Button rebootBtn;
    
    private static final boolean moveUse=true;
    /**
     * Scene coordinates of the pointer at press time; static, so they are shared by every instance
     * of this dialog.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;
    
    @FXML 
    private AnchorPane titleAnchorPane;
    
    public SWUpdateFXMLController(Stage parent) 
    {
        try {
            // Load top-level layout
         FXMLLoader loader = new FXMLLoader(getClass().getResource("SWUpdateFXML.fxml"));

         // make sure controller is this class:
         loader.setControllerFactory(type -> {
            if (type == SWUpdateFXMLController.class) {
               return SWUpdateFXMLController.this ;
            } else {
               try {
                  return type.newInstance();
               } catch (RuntimeException e) {
                  throw e ;
               } catch (Exception e) {
                  throw new RuntimeException(e);
               }
            }
         });

         // Load root layout from fxml file.
            Parent root = loader.load() ;

            myStage = new Stage();
            myScene = new Scene(root);
            // Owned by the parent and window-modal, so the parent window takes no input while this
            // dialog is open.
            myStage.initOwner(parent);
            myStage.initModality(Modality.WINDOW_MODAL);
            myStage.setScene(myScene);        
            sysData=SystemData.getInstance();
        } catch (IOException ex) {System.out.println("SWUpdateFXML Windows Load Error");
        }     
    }
    
    //Title Bar를 Mouse로으로 Drag
    @FXML
    void titleAnchorPanePressed(MouseEvent event) 
    {
        xOffset = event.getSceneX();
        yOffset = event.getSceneY();
    }

    @FXML
    void titleAnchorPaneDragged(MouseEvent event) 
    {
        // Subtracting the press offset keeps the pointer on the same spot of the window: pressed
        // at scene (30, 10) and dragged to screen (500, 300), the stage moves to (470, 290).
        myStage.setX(event.getScreenX() - xOffset);
        myStage.setY(event.getScreenY() - yOffset);
    }
    
    public void show() 
    {
        // Blocks the caller until close() or the window itself closes the stage.
        myStage.showAndWait();
    }    
    
    @FXML
    void closeBtnOnAction(ActionEvent event) 
    {
        sysData.keyProcess(1);
        this.close();
    }
    
    
    @FXML
    void rebootBtnOnAction(ActionEvent event) 
    {
        SongUtil.systemExec("sudo reboot");
    }
    
    @FXML
    void usbBtnOnAction(ActionEvent event) 
    {
        sysData.keyProcess(1);
        try 
        {
            // Only refreshes the labels and the update button state.
            this.fileCheck();
        } catch (IOException ex) {
            Logger.getLogger(SWUpdateFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }   
    
    /**
     * Copies each regular file at the top of the USB resources folder into the application
     * directory under the same name; subfolders are skipped.
     */
    void dirCopy()
    {
        File folder = new File("/media/usb0/resources");
        File[] listOfFiles = folder.listFiles(); 

        for (File file : listOfFiles) 
        {
            if (file.isFile()) 
            {
                String dest="/home/pi/NetBeansProjects/Fermenter/"+file.getName();
                SongUtil.fileCopy(file.getPath(),dest);
            }
        }
    }
    
    @FXML
    void upDateBtnOnAction(ActionEvent event) 
    {
        try 
        {
            // The copy happens only when both the marker file and the jar are present on the
            // drive.
            boolean sts=this.fileCheck();
            if(sts)
            {    
                SongUtil.fileCopy("/media/usb0/Fermenter.jar","/home/pi/NetBeansProjects/Fermenter/dist/Fermenter.jar");
                infoLabel1.setText("업데이트가 완료되었습니다.");
                infoLabel1.setStyle("-fx-text-fill:orange");
                infoLabel2.setText("시스템을 재시작 하십시요..");
                infoLabel2.setStyle("-fx-text-fill:red");
                // After a copy, update and check are both disabled and reboot is enabled, so the
                // dialog offers only a restart.
                upDateBtn.setDisable(true);
                usbBtn.setDisable(true);
                rebootBtn.setDisable(false);
            }
        } catch (IOException ex) {
            Logger.getLogger(SWUpdateFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }    
    
    void close()
    {
        Window window = myScene.getWindow();
        if (window instanceof Stage) 
        {
            ((Stage) window).close();
        }        
    }
    
    /**
     * Returns true only when the marker file and the jar both exist on /media/usb0 and the jar
     * could be opened and read. It also updates the labels, and in the first two outcomes the
     * update button. A FileNotFoundException is logged and gives false, while other IOExceptions
     * from read reach the caller.
     */
    boolean fileCheck() throws IOException
    {
        File file = new File("/media/usb0/usbconfirm_ziontech.zion");
        boolean isExists = file.exists();
        if(!isExists)
        {
            infoLabel1.setText("USB가 연결되지 않았습니다.");
            infoLabel1.setStyle("-fx-text-fill:yellow");
            infoLabel2.setText("USB를 연결하고 Check버튼으로 확인후 Update버튼을 누르세요.");
            upDateBtn.setDisable(true);
            return false;
        }
        else
        {
            file = new File("/media/usb0/Fermenter.jar");
            isExists = file.exists();
            if(isExists)
            {  
                FileInputStream input = null;
                try
                {
                    // Reading up to 1024 bytes only confirms that the jar can be opened and read.
                    byte data[] = new byte[1024];
                    /* FileInputStream 객체 생성 */
                    input = new FileInputStream("/media/usb0/Fermenter.jar");
                    
                    // 파일의 내용을 읽어들입니다. 
                    input.read(data);
            
                    /* 스트림 닫기 */
                    input.close();
                    infoLabel1.setText("USB에 업데이트할 프로그램이 있습니다.");
                    infoLabel1.setStyle("-fx-text-fill:yellow");
                    infoLabel2.setText("UpDate 버튼을 누르면 업데이트 됩니다.");
                    upDateBtn.setDisable(false);
                    return true;    
                    
                }
                catch (FileNotFoundException ex) 
                {
                    Logger.getLogger(SWUpdateFXMLController.class.getName()).log(Level.SEVERE, null, ex);
                }
                finally 
                {     
                    try {
                        /* 스트림 닫기 */
                        if (input != null) input.close();
                    } catch (IOException ex) {
                        Logger.getLogger(SWUpdateFXMLController.class.getName()).log(Level.SEVERE, null, ex);
                    }            
                } 
            }
            else
            {
                infoLabel1.setText("USB는 연결되어있지만 SW가 없습니다.");
                infoLabel2.setText("업그레이드 할수 없습니다.");
            }
        }
        return false;
    }    
        
    @Override
    public void initialize(URL url, ResourceBundle rb) 
    {
        // Reboot stays disabled until an update has been copied.
        rebootBtn.setDisable(true);
        
        try 
        {
            this.fileCheck();
        } catch (IOException ex) {
            Logger.getLogger(SWUpdateFXMLController.class.getName()).log(Level.SEVERE, null, ex);
        }
                
    }
   
   
}
