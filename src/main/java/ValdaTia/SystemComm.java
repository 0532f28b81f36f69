/*
 * Keeps the state the serial link shares between threads: a queue of CommFormat frames waiting to
 * be sent, and the transmit and receive sequence and function numbers that decide whether a reply
 * matched. MainCommThread sets the transmit values, sends the head of the queue and calls
 * commCompare. Every queue and number method is synchronized on this object.
 */
package ValdaTia;

import java.util.ArrayList;
import java.util.List;

public class SystemComm 
{
    public SystemComm()
    {
        txArray=new ArrayList<>();
    }
    public  int     boardConnectSts;

    public  boolean comPort=false;
    
    public  JSSCSerial         SerialClass=null;
    
    private final List <CommFormat>         txArray;
    
    public synchronized int getTxArrayLen()
    {
        return txArray.size();
    }    
    
    public synchronized CommFormat getTxArray(int index)
    {
        return txArray.get(index);
    }  
    
    public synchronized void setTxArray(int index,CommFormat fmt)
    {
        // Inserts at index and shifts later frames back rather than replacing; index 0 makes the
        // frame the next one sent.
        txArray.add(index, fmt);
    }     

    public synchronized void setTxArray(CommFormat fmt)
    {
        txArray.add(fmt);
    }     
    
    public synchronized void removeTxArray(int index)
    {
        txArray.remove(index);
    }   
    private int     transmitNumber=0;
    /**
     * Receive values start at -1 while transmit values start at 0, so commCompare is false until
     * receive values are set.
     */
    private int     receiveNumber=-1;
    private int     transmitFuncNumber=0;
    private int     receiveFuncNumber=-1;
    
    public synchronized int getTransmitNumber()
    {
        return transmitNumber;
    }        

    public synchronized void setTransmitNumber(int no)
    {
        transmitNumber=no;
    }  
    
    public synchronized int getReceiveNumber()
    {
        return receiveNumber;
    }        

    public synchronized void setReceiveNumber(int no)
    {
        receiveNumber=no;
    }  
    
    public synchronized int getTransmitFuncNumber()
    {
        return transmitFuncNumber;
    }        

    public synchronized void setTransmitFuncNumber(int no)
    {
        transmitFuncNumber=no;
    }      
    
    public synchronized int getReceiveFuncNumber()
    {
        return receiveFuncNumber;
    }        

    public synchronized void setReceiveFuncNumber(int no)
    {
        receiveFuncNumber=no;
    }     
    
    public synchronized boolean compareNumber()
    {
        if(receiveNumber==transmitNumber)
            return true;
        return false;
    }    
    
    public synchronized boolean commCompare()
    {
        // Both the sequence number and the function number must match; compareNumber checks the
        // sequence number alone.
        if((receiveNumber==transmitNumber)&&(transmitFuncNumber==receiveFuncNumber))
            return true;
        return false;        
    }        
}
