/*
 * Runs the polling loop for the serial link. Each cycle sends either the oldest queued CommFormat
 * frame or a fixed poll frame carrying a rolling transmit number, then waits for a reply. It then
 * asks SystemComm whether the stored reply numbers match what was sent. A match turns the main
 * screen's label on, advances the number and drops the queued frame; a mismatch turns the label
 * off and resends. threadExit clears the flag that both this loop and a helper timer thread check,
 * so both stop after their current pass.
 */
package Control;

import ValdaTia.CommFormat;

import Data.SystemData;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

public class MainCommThread extends Thread
{   
    /**
     * Sequence number placed in every frame; it only advances after a matching reply, so a failed
     * exchange is retried with the same number.
     */
    int         transmitNumber=0;
    volatile boolean threadSts=true;
    /**
     * Set when the head of the queue was sent this cycle, so only a confirmed frame is removed; a
     * frame that gets no matching reply stays at the head and is sent again.
     */
    private boolean otherTxStart=false;
    
    public MainCommThread()
    {
        System.out.println("MainCommThread Create...");
    }
    public void threadExit()
    {
        threadSts=false;
    }

    @Override
    public void run()
    {
        System.out.println("MainCommThread Start...");

        //Timer Thread 생성
        new Thread(()-> {
            while(threadSts) 
            {
                Platform.runLater(() ->{});
                try 
                {
                    Thread.sleep(250);
                }    
                catch (InterruptedException ex)
                 {
                }
                SystemData.getInstance();
            }
        }).start();        
        
        while(threadSts)
        {
            try
            {
                SystemData sysData = SystemData.getInstance();
                StringBuilder   txStr=new StringBuilder("");
                // Recorded before sending so that commCompare checks the reply against the number
                // carried in this frame.
                sysData.comm.setTransmitNumber(transmitNumber);
                
                if((sysData.comm.getTxArrayLen()>0)&&(sysData.comm.comPort))
                {
                    CommFormat fmt=sysData.comm.getTxArray(0);
                    
                    txStr.append(fmt.makeString(transmitNumber));
                    sysData.comm.setTransmitFuncNumber(fmt.getFuncCode());
                    System.out.println(txStr);
                    otherTxStart=true;
                }
                else
                {
                    if(sysData.commKind==false)
                    {    
                        sysData.comm.setTransmitFuncNumber(1);
                        // With transmitNumber 42 this produces "<0001010142,1234>"; %d has no
                        // padding, so the frame grows as the number gains digits.
                        txStr.append(String.format("<00010101%d,1234>",transmitNumber));
                    }
                    else
                    {
                        sysData.comm.setTransmitFuncNumber(1);
                        txStr.append(String.format("<00020101%d,1234>",transmitNumber));
                    }    
                }
                if(sysData.comm.comPort)
                    sysData.comm.SerialClass.CommOut(txStr.toString());
                // The pause gives the reply time to arrive before commCompare runs; it is 250 ms
                // or 200 ms depending on commKind.
                if(sysData.commKind==false)
                    Thread.sleep(250);
                else
                    Thread.sleep(200);
                
                if(sysData.comm.commCompare()==true)
                {    
                    Platform.runLater(() ->{sysData.mainScreen.onLabel();});
                    sysData.comStatus=true;
                    transmitNumber++;
                    // Wraps from 9999 back to 1, so 0 is only used before the first confirmed
                    // reply.
                    if(transmitNumber>9999) transmitNumber=1;
                    
                    if((otherTxStart)&&(sysData.comm.getTxArrayLen()>0))
                    {
                        sysData.comm.removeTxArray(0);
                        otherTxStart=false;
                    }
                    
                }
                else 
                {
                    sysData.comStatus=false;
                    System.out.println("Board1 Comm Error Cnt="+sysData.comm.getTransmitNumber()
                        +" Func="+sysData.comm.getTransmitFuncNumber()
                        );
                    Platform.runLater(() ->{sysData.mainScreen.offLabel();});
                    // The same text goes out again at once, and the next cycle rebuilds it with
                    // the unchanged number.
                    if(sysData.comm.comPort)
                        sysData.comm.SerialClass.CommOut(txStr.toString());
                }
            }
            catch(InterruptedException ex)
            {
                Logger.getLogger(MainCommThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }    
    
}
