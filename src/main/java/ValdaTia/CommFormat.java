/*
 * Holds one outgoing frame's address, function code, length and data; makeString turns them into
 * the framed text that MainCommThread sends.
 */
package ValdaTia;

public class CommFormat 
{
    private int     addr=0;
    private int     funcCode=0;
    private int     length=0;
    private String  txData=null;

    public void setAddr(int code)
    {
        addr=code;
    }
    public int getAddr()
    {
        return addr;
    }    

    public void setFuncCode(int code)
    {
        funcCode=code;
    }
    public int getFuncCode()
    {
        return funcCode;
    } 
    
    public void setLength(int len)
    {
        length=len;
    }
    public int getLength()
    {
        return length;
    } 
    
    public void setTxData(String str)
    {
        txData=str;
    }
    public String getTxData()
    {
        return txData;
    }     
    
    
    public String makeString(int comNo)
    {
        String str;
        String addr1=String.format("%04d",addr);
        String func1=String.format("%02d",funcCode);
        // The length field written is one more than length. With addr 1, funcCode 3, length 2,
        // comNo 17 and txData "5,6," the result is "<0001030317,5,6,1234>". The data runs straight
        // into the trailer, so any comma before it must come from txData.
        String len1=String.format("%02d",length+1);
        
        str="<"+addr1+func1+len1+comNo+","+txData+"1234>";
        return str;
    }
    
}
