/*
 * Holds program-wide state in one lazily created SystemData: sensor values, the serial comm
 * object, the database, data-logger settings kept in data.txt, and on Linux the hardware helper
 * singletons. The constructor opens sensorData.db, then loads data.txt, then creates the
 * Linux-only helpers. On other systems sound, rtcClock, fanControl, lcdControl and dial therefore
 * stay null. Volatile fields are shared between threads through the single instance.
 */
package Data;

import Control.MainCommThread;

import ValdaTia.SystemComm;

import Utility.DS1302;
import Utility.Dial;
import Utility.FanControl;
import Utility.LcdPower;
import Utility.SongUtil;
import Utility.Voice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Stage;

import main.MainScreenController;

public class SystemData {
    
    private static SystemData instance;
    
    public Voice sound;
    public DS1302 rtcClock;     // ds1302 real time clock
    public FanControl fanControl;
    public LcdPower lcdControl;
    public Dial dial;
    public SystemSensor sensor;    // leo의 sensor 데이터를 저장하는 멤버, 시스템전체 사용
    public SystemComm comm;      // leo의 rs232 통신을 수행하는 멤버, 
    public String osName;   
    public Stage primaryStage = null;
    public int  LCD_X = 1024;
    public int LCD_Y = 768;
    
    public int comportIndex = 0;

    public volatile int receiveFlag = 0;
    public MainCommThread mainCommThread;
    public MainScreenController mainScreen;
    /**
     * Created by the field initializer, which runs before the constructor body, so dBconnect in
     * the constructor always has an object to call.
     */
    public ADataBase dataBase = new ADataBase();
    public boolean commKind = false;
    
    /**
     * Synchronized so that threads racing on first use create only one instance. If the
     * constructor throws, the error is logged, instance stays null and null is returned, so the
     * next call tries again.
     */
    public static synchronized SystemData getInstance()
    {
        if( instance == null)
        {
            try {
                instance = new SystemData(); // 시스템전역변수 초기화
            } catch (ClassNotFoundException | SQLException ex) {
                Logger.getLogger(SystemData.class.getName()).log(Level.SEVERE, null, ex);
            }
            System.out.println("시스템전역이 생성됨.");            
        }
        
        return instance;
    }
    
    public volatile boolean connect = false;
    public volatile boolean comStatus = false;

    private void systemInit()
    {
        
    }

    public volatile int soundNumber = 1;
    public volatile boolean soundStart = false;
    
    // Linux에서만 터치음 번호를 기록하고 LCD 터치 처리 후 효과음을 재생한다.
    public void keyProcess(int sound_no)
    {
        // Case-sensitive match on the name from SongUtil.osRead. Elsewhere lcdControl and sound
        // are never assigned, so this guard keeps them from being used.
        if( osName.equals("Linux") )
        {
            soundStart = true;
            soundNumber = sound_no;
            
            lcdControl.touchPress();
            // Plays effect 1 whatever sound_no is; sound_no only ends up in soundNumber for other
            // readers.
            sound.play(1);
        }
    }
    
    /**
     * dataLoad edits this builder in place, so holders of the reference see the new name. Volatile
     * covers only the reference, not the builder's contents.
     */
    public volatile StringBuilder fileName = new StringBuilder("DataLog.csv");
    public volatile int intervalTime = 10;
    public volatile int autoStart = 1;
    
    public void dataSave()
    {
        try {
            FileOutputStream output = new FileOutputStream("data.txt");
            
            // With the defaults this writes DataLog.csv,10,1, replacing any earlier data.txt in
            // the working directory.
            String data = fileName.toString()+","+intervalTime+","+autoStart;
            output.write(data.getBytes());
            output.close();
        } catch (FileNotFoundException ex) {
            System.out.println("dataSave Exception---1");            
        } catch (IOException ex) {
            System.out.println("dataSave Exception---2");
        }
    }
    
    public void dataLoad()
    {
        //1. 디렉토리내의 data.txt을 찾는다.
        File file = new File("data.txt");
        boolean isExists = file.exists();
        
        if( isExists)
        {
            //2. 파일이 있으면 읽어들여 값을 set한다.
            try {
                byte[] data = new byte[4096];               
                FileInputStream input = new FileInputStream("data.txt");
                // A single read of at most 4096 bytes. The unused tail of the buffer decodes to
                // NUL characters, which trim removes, so the last number still parses.
                input.read(data);
                input.close();
            
                String token = new String(data);
                StringTokenizer st = new StringTokenizer(token,",");
                
                // fileName is changed before intervalTime and autoStart parse. If a later token
                // fails, the catch below saves the new name with the old numbers; I/O errors
                // happen before this point and leave every value unchanged.
                fileName.setLength(0);
                fileName.append(st.nextToken().trim());
                intervalTime = Integer.parseInt(st.nextToken().trim());
                autoStart = Integer.parseInt(st.nextToken().trim());
            } catch (FileNotFoundException ex) {
            } catch (IOException ex) {
            }
            catch(Exception e)
            {
                System.out.println("dataLoad 시에 예외가 발생했습니다. 다시저장합니다");
                dataSave();
            }
        }
        else
        {
            System.out.println("data.txt 파일이 없습니다. 다시저장합니다.");
            dataSave();
        }
    }

    private SystemData() throws ClassNotFoundException, SQLException
    {
        sensor = new SystemSensor(); // sensor 값을 초기화
        comm = new SystemComm();
    
        osName = SongUtil.osRead();
        
        dataBase.dBconnect("sensorData.db"); // 데이터베이스 오픈
        dataLoad(); // data.txt로 부터 datalogger값 읽어들임.
        systemInit();
        if( osName.equals("Linux"))
        {
          sound = Voice.getInstance();    // voice 기능 초기화            
          rtcClock = DS1302.getInstance();// real time clock 기능 초기화
          fanControl = FanControl.getInstance();
          lcdControl = LcdPower.getInstance();
          dial = Dial.getInstance();
        }
    }
}
