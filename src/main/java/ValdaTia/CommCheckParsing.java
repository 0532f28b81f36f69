/*
 * Handles a decoded frame by checking that its comma-separated data has as many fields as the
 * frame's length says, printing the address and data on a match and an error otherwise.
 */
package ValdaTia;

import Data.SystemData;

import java.util.StringTokenizer;

public class CommCheckParsing implements DataParsingEvent 
{    
    boolean isNotEmpty(String text)
    {
        if (text != null && text.length() >0) 
        {
            return true;
        }    
        return false;
    }    
    @Override
    public void parsing(int addr, int command, int len, String data) 
    {
        // 주어진 문자열을 이용해서 StringTokenizer 객체 생성
        
        StringTokenizer st = new StringTokenizer(data, ","); 
        // StringTokenizer skips empty fields, so "1,,2" counts as 2 tokens.
        int count = st.countTokens();
        
        if(count!=len)
        {
            System.out.println("CheckDataParsing:Serial Data Receive Error Occur...(데이터를 분석할수 없음)");
        }
        else
        {    
                System.out.println("Addr="+addr+"  DATA= "+data);
                SystemData.getInstance();
        }
    }

}
