/*
 * Wraps one SQLite connection for storing and reading sensor rows. dBconnect must succeed first,
 * because the other methods use the shared conn and only some of them check it for null. Table
 * names and column text are spliced into the SQL string, since identifiers cannot be bound as
 * parameters, so callers must pass valid SQLite names. Every method that prepares SQL overwrites
 * the shared pst field, so getPst returns the last statement prepared. Apart from dBconnect's open
 * errors, SQL failures are printed or logged and swallowed, not thrown.
 */
package Data;

import Utility.SongUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ADataBase {

    private Connection conn = null;
    private ResultSet rs = null;
    private PreparedStatement pst = null;
    /**
     * Set only after the metadata read succeeds, and close checks it before closing conn.
     */
    private boolean isOpen = false;
    private String dbFileName;

    public Connection getConnection(){
        return conn;
    }
    
    public PreparedStatement getPst(){
        return pst;
    }
    
    /**
     * Class.forName loads the SQLite JDBC driver for the jdbc:sqlite: URL. A missing driver or a
     * failed open is thrown to the caller, while a failing metadata read is only printed and
     * leaves isOpen false.
     */
    public void dBconnect(String filename) throws ClassNotFoundException, SQLException
    {
        Class.forName("org.sqlite.JDBC");
        String url = "jdbc:sqlite:" + filename;
        conn = DriverManager.getConnection(url);
        
        try 
        {
            if (conn != null) 
            {
                DatabaseMetaData meta = conn.getMetaData();
                System.out.println("DataBase The driver name is " + meta.getDriverName());
                dbFileName = filename;
                isOpen = true;
            }
        }
        catch (SQLException ex)
        {
            System.out.println("DataBase Open Error!");
        } 
    }

    public void close()
    {
        try {
            if( isOpen )    conn.close();
        }
        catch (SQLException ex) {
            Logger.getLogger(ADataBase.class.getName()).log(Level.SEVERE, null, ex);
        }

    }
    
    /**
     * item is the raw column text placed inside the parentheses; for example, table t with item a
     * text gives CREATE TABLE IF NOT EXISTS t (a text);.
     */
    public void dBTableCreate(String tableName,String  item)
    {
        if( conn != null)
        {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + item + ");";

            try {
                pst = conn.prepareStatement(sql);
                pst.execute();
            } 
            catch( SQLException ex)
            {
                System.out.println("\t=====>dBTableCreate:" + tableName + " Exception occur");
            }
        }
    }
    
    /**
     * The 16 text columns here must match the item list in dBDataSave in both order and count.
     */
    public void dBTableCreate(String tableName)
    {
        if( conn != null)
        {
            String sql ="CREATE TABLE IF NOT EXISTS "+tableName+"(Date text, Temp text, Humi text, CO2 text, CO text,TVOC text, Dust10 text, Dust25 text, Dust01 text,HCHO text, NO2 text, O3 text,NH3 text,Light text ,Sound text, Motion text );"; 
            
            try {
                pst = conn.prepareStatement(sql);
                pst.execute();
                System.out.println("table Create OK");
            } 
            catch( SQLException ex)
            {
                System.out.println("table Create Exception");
            } 
        }
    }
    
    /**
     * Drops without IF EXISTS, so a missing table raises SQLException, which is caught and
     * reported by the printed message.
     */
    public void dBTableDelete(String tableName)
    {
        if( conn != null)
        {
                       
            StringBuilder sbDropTable = new StringBuilder("DROP TABLE ");
            sbDropTable.append(tableName);
            sbDropTable.append(" ");        
                        
            String sql = sbDropTable.toString();
            try {
                pst = conn.prepareStatement(sql);
                pst.execute();
            } catch (SQLException ex) {
                System.out.println("지워야할 테이블이 없음");
            }
        }
    }
    
    public void getDBTable()
    {
         try {
            DatabaseMetaData dbMetaData = conn.getMetaData();
            // Column 3 of each getTables row is TABLE_NAME, and the % pattern with the TABLE
            // filter covers every user table.
            ResultSet tables = dbMetaData.getTables(null, null, "%", new String[] {"TABLE"});
            
            while(tables.next())
            {
                String tableName = tables.getString(3);
                System.out.println(tableName);
            }
            
        } catch (SQLException ex) {
            Logger.getLogger(ADataBase.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Parameter 1 is always the current date-time from SongUtil, and later parameters are filled
     * in order from the comma-separated data string.
     */
    public void dBDataSave(String tablename,String data)
    {
        String item = "Date, Temp, Humi, CO2, CO, TVOC, Dust10, Dust25, Dust01, HCHO, NO2, O3, NH3, Light, Sound, Motion";
        if( conn != null)
        {
            StringBuilder value = new StringBuilder("values(");
            StringTokenizer st = new StringTokenizer(item,",");
            // item holds 16 names, so the loop appends 15 copies of ?, before the closing ?);,
            // giving 16 placeholders.
            int count = st.countTokens();
            for( int i=0;i<count-1;i++)
            {
                value.append("?,");
            }
            value.append("?);");
            String sql = "INSERT INTO " + tablename +" ("+item+") "+value ;
  
            try {
                pst = conn.prepareStatement(sql);
            } catch (SQLException ex) {
                System.out.println("SQL Table dBDataSave Save Error 1");
                return;
            }
            
            //data를 csv format로 받아서 컴마로 구분해서 입력.
            StringTokenizer stData = new StringTokenizer(data,",");
            // StringTokenizer skips empty fields, so a,,b counts as 2 tokens, not 3.
            int dataLen = stData.countTokens();

            String nowDateTime = SongUtil.nowDateTimeToFormatString();
            
            try {
                pst.setString(1, nowDateTime);
                String token;
                // Binds indices 2 to dataLen-1 from the first dataLen-2 tokens: 17 fields put
                // tokens 1 to 15 at indices 2 to 16 and leave the last two unread.
                for(int i=2;i<dataLen;i++)
                {
                    token = stData.nextToken().trim();
                    pst.setString(i, token);
                }
                pst.execute();
            } catch (SQLException ex) {
                Logger.getLogger(ADataBase.class.getName()).log(Level.SEVERE, null, ex);
                System.out.println("SQL Table dBDataSave Save Error 2");
            }
        }
    }
    
    public void dbDataDisplay(String tablename)
    {
        try {
            int cnt = 0;
            String sql = "select * from "+tablename;
            pst = conn.prepareStatement(sql);
                       
            rs = pst.executeQuery();
                        
            while(rs.next())
            {
                cnt++;
               System.out.println("Date="+rs.getString("Date")+
                                  "Time="+rs.getString("Time")+
                                  "pH="+rs.getString("pH"));                             
            }
        } catch (SQLException ex) {
            System.out.println("DB Read Exception occur");
        }        
    }
    
 /**
  * Counts and prints rows whose Date text lies between start and end inclusive. The match is
  * textual, so the bounds must use the stored Date format. On SQLException the count reached so
  * far is returned.
  */
 public long tableDisplay(String tablename,String start,String end)
    {
        long cnt= 0;
        try {
            String sql = "select * from "+tablename+" where Date >= ? and Date <= ?";
            pst = conn.prepareStatement(sql);
            pst.setString(1, start);
            pst.setString(2, end);
            
            rs = pst.executeQuery();
            
            
            while(rs.next())
            {   cnt++;
                String data = rs.getString("Date");
                System.out.println(data);
            }
        } catch (SQLException ex) {
            
            System.out.println("tableDisplay Error");
        }
        return cnt;
    }
    
    /**
     * Removes every row but keeps the table, unlike dBTableDelete.
     */
    void allClear(String tablename)
    {
        try {
            String sql = "delete from "+tablename;
            pst = conn.prepareStatement(sql);
            pst.execute();
        } catch (SQLException ex) {
            System.out.println("Table All Clear");
        }
    }
}
