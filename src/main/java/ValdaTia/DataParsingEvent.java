/*
 * Callback that receives the fields decoded from one received frame.
 */
package ValdaTia;

public interface DataParsingEvent 
{
    public void parsing(int addr,int command,int len,String data);
}
