/*
 * Wraps a jSSC serial port. serialConnect opens it at 115200 baud, 8 data bits, 1 stop bit, no
 * parity and no flow control, and registers a PortReader for received characters. PortReader
 * gathers text from '<' to '>' across read events and hands each frame to commParsing. commParsing
 * cuts out the fixed-width fields and passes them to the registered DataParsingEvent. CommOut
 * writes text to the port and is synchronized so callers on different threads do not interleave
 * writes. serialStatus tracks whether the port is usable; main only lists the ports found.
 */
package ValdaTia;

import jssc.SerialPort;
import jssc.SerialPortEvent;
import jssc.SerialPortEventListener;
import jssc.SerialPortException;
import jssc.SerialPortList;

public class JSSCSerial 
{
    boolean     serialStatus = false;
    public SerialPort   serialPort = null;
    /**
     * Frame text gathered so far; when a frame spans several read events, it keeps the part
     * received in earlier events.
     */
    StringBuffer    serialBuf = new StringBuffer("");
    /**
     * start is the index of '<' in the current event's text, -1 when no frame is open, and -2
     * after an event ends with a frame still open, meaning the frame began in an earlier event.
     */
    int             start = -1, end = -1;
    int             receive_cnt = 0;
    boolean         receive = false;
    private         DataParsingEvent parsingEvent;

    //생성자1
    public JSSCSerial(String port,DataParsingEvent evt)
    {
        // The handler is set before connecting so frames that arrive right after the port opens
        // already reach it.
        parsingEvent=evt;
        serialConnect(port);
    }
    //생성자2
    public JSSCSerial(String port)
    {
        // Without a handler, received frames are only reported as "Parsing Event Null" until
        // eventReg is called.
        serialConnect(port);
    }
    //Parsing Event 등록
    public void eventReg(DataParsingEvent evt)
    {
        parsingEvent=evt;
    }
    /**************************************************************************/
    /*Serial Open 상태 반환(시리얼이 오픈이면 true, 그렇지 않으면 false        */
    /**************************************************************************/
    public boolean getStatus()
    {
        return serialStatus;
    }
    
    /***************************************************************************/
    /*Serial Class Return                                                      */
    /***************************************************************************/
    public SerialPort getSerialPort()
    {
        return serialPort;
    }
    
    /**************************************************************************/
    /*시리얼 포트(COM) 연결한다. Baud Rate(115200) 설정된다.                  */
    /**************************************************************************/
    public void serialConnect(String port) 
    {
        serialStatus = false;
        // Each call makes a new SerialPort object; serialStatus becomes true only if opening,
        // setting parameters and adding the listener all succeed.
        serialPort = new SerialPort(port);

        try 
        {
            serialPort.openPort();

            serialPort.setParams(SerialPort.BAUDRATE_115200,
                                  SerialPort.DATABITS_8,
                                  SerialPort.STOPBITS_1,
                                  SerialPort.PARITY_NONE);
            
            serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_NONE);
            serialPort.addEventListener(new PortReader(),SerialPort.MASK_RXCHAR);
            serialStatus = true;
        } 
        catch (SerialPortException ex) 
        {
            serialStatus = false;
            System.out.println("JSSC Serial Open Error");
        }
    }

    /**************************************************************************/
    /*시리얼 포트의 연결을 종료한다.                                          */
    /**************************************************************************/
    public void serialClose()
    {
        try 
        {
            if(serialPort!=null)
            {    
                // The listener is removed before closing, and the port is set to null so that
                // CommOut afterwards writes nothing and marks the status false.
                serialPort.removeEventListener();
                serialPort.closePort();
                serialPort=null;
                serialStatus = false;
            }    
        } 
        catch (SerialPortException ex) 
        {
            System.out.println("Serial Close Error");
        }        
    }    
    
    
    /*********************************************************************/
    /*Serial Comport Out                                                 */
    /*********************************************************************/
    public synchronized void CommOut(String str)
    {
        try
        {    
            // Writes only when the port exists, is open and the status is true; a port that is
            // null or closed marks the status false instead, and write errors are only printed.
            if(serialPort!=null && serialPort.isOpened()==true)
            {    
                if(serialStatus==true)
                {
                   try 
                   {
                       serialPort.writeString(str);
                   } 
                   catch (SerialPortException ex) 
                   {
                       System.out.println("Err Comm");
                   }        
                }    
            }    
            else
                serialStatus = false;
        }    
        catch(IllegalStateException ex)
        {
           System.out.println("CommOut Exception");
        }
    } 
    
    /********************************************************/
    /*시리얼 통신 Parsing Code Section                      */
    /*<start code(1Byte)> + <Address(4Byte)>                */
    /*+<Command(2Byte)>+<Len(2Byte)>+<Data(Nbyte)>          */
    /*+<,>+<CRC Code(4Byte)>+<end code(1Byte)>              */
    /********************************************************/
    public int commParsing(String rStr)
    {
        // Fields are fixed width: address at 1-4, command at 5-6, length at 7-8, data from 9 up to
        // the comma before the trailer, and the four characters before the last one as the
        // trailer. For "<000101015,1234>" this gives address 1, command 1, length 1 and data "5".
        if(rStr.charAt(0)!='<')
        {
            System.out.println("commParsing::Start Code Error");
            return 0;
        }
        try
        {    
            String saddr=rStr.substring(1, 5);
            String scommand=rStr.substring(5, 7);
            String slen=rStr.substring(7, 9);
            String sdata=rStr.substring(9,rStr.length()-6);
            // The last character itself is not checked here; PortReader only passes text that ends
            // with '>'.
            String scrc=rStr.substring(rStr.length()-5, rStr.length()-1);

            // Returns 0 only for a bad start character or a trailer other than "1234"; every other
            // path, including a caught parse exception, returns 1.
            if(scrc.equals("1234")==false)
            {   
                System.out.println("commParsing::CRC Code Error");
                return 0;
            }
            int addr=Integer.parseInt(saddr);
            int command=Integer.parseInt(scommand);
            int len=Integer.parseInt(slen);

            if((addr<1000)&&(addr>9999))
            {
                System.out.println("commParsing::address Error");
                return 0;
            }    
            if((command<0)&&(command>10))
            {
                System.out.println("commParsing::command Error");
                return 0;
            }  
            if((len<0)&&(len>100))
            {
                System.out.println("commParsing::len Error");
                return 0;
            }    

            if(parsingEvent!=null)
                parsingEvent.parsing(addr,command,len,sdata);
            else
                System.out.println("Parsing Event Null"); 
        }
        catch(Exception e)
        {
            System.out.println("commParsing::Exception Occur");
        }
        return 1;
    }    
    
    /**************************************************************************/
    /*시리얼 포트 Event에서 데이터를 receive_parsing한다.                     */
    /*'<'부터 '>'까지를 1Packet으로 모아 Parsing한다.                         */
    /**************************************************************************/
    private class PortReader implements SerialPortEventListener 
    {
        /**
         * Holds only the text of the current read event; it is cleared at the start of each event.
         */
        StringBuffer serial_buf = new StringBuffer("");

        @Override
        public void serialEvent(SerialPortEvent event) 
        {
            String receivedData;

            if (event.isRXCHAR() && event.getEventValue() > 0) 
            {
                try 
                {
                    // Use real Event.getValue() value
                    receivedData = serialPort.readString(event.getEventValue());
                    
                    try 
                    {
                        serial_buf.setLength(0);
                        int len=event.getEventValue();
                        serial_buf.append(receivedData);
                        for(int i=0;i<len;i++)
                        {
                            // A '<' starts a new frame and discards any unfinished one; serialBuf
                            // gets everything from '<' to the end of this event's text, in case no
                            // '>' follows in this event.
                            if(serial_buf.charAt(i)=='<')
                            {
                                start=i;

                                if (start >= 0) 
                                {
                                    receive = true;
                                    serialBuf.setLength(0);
                                    serialBuf.append(serial_buf,start,event.getEventValue());
                                }
                            }
                            else
                            if(serial_buf.charAt(i)=='>' && receive==true)
                            {
                                end=i;
                                // When the frame started in this event, its text is cut from '<'
                                // to '>'; otherwise (start is -2) the part up to '>' is added to
                                // the text kept from earlier events.
                                if(start>=0)
                                {    
                                    serialBuf.setLength(0);
                                    serialBuf.append(serial_buf,start,end+1);
                                }
                                else
                                    serialBuf.append(serial_buf,0,end+1);
                                                                
                                commParsing(serialBuf.toString());
                                // Reset after each frame, so several complete frames in one event
                                // are each parsed.
                                start = -1;
                                end = -1;
                                receive = false;
                                serialBuf.setLength(0);
                                receive_cnt = 0;
                            }    
                        }   
                    } 
                    catch (Exception e) 
                    {
                          System.out.println("JSSC->String Parsing Error");
                    }

                    // A frame still open at the end of the event is carried over. If it began in
                    // this event, its text is already in serialBuf and start becomes -2; if it
                    // began earlier, this event's whole text is appended. For example, "xx<0001"
                    // leaves "<0001" with start -2, and a following "01015,1234>" completes
                    // "<000101015,1234>".
                    if(receive==true)
                    {    
                        if (start >= 0)
                            start = -2;
                        else
                            serialBuf.append(serial_buf);
                        
                        // An open frame longer than 1024 characters is dropped, and the reader
                        // waits for the next '<'.
                        if(serialBuf.length()>1024)
                        {
                            System.out.println("JSSC::Over Receive Comm Init==>");
                            start = -1;
                            end = -1;
                            receive = false;
                            serialBuf.setLength(0);
                            receive_cnt = 0;
                        }
                    }
                }
                catch (SerialPortException ex)
                {
                    System.out.println("Error in receiving response from port: " + ex);
                }             
            }
        }
    } 
    
    public static void main(String[] argv)
    {
        // Prints each serial port name jSSC reports, or a notice when there are none.
        String[] portNames = SerialPortList.getPortNames();

        if(portNames.length == 0)
        {
            System.out.println("Com Port Not Found");
            return;
        }    
        System.out.println("Available com-ports:");
        for(String portName : portNames)
        {
            System.out.println(portName);
        }
    }
}
