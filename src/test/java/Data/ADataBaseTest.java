/*
 * Runs ADataBase against a new temporary file. The first test creates a table, saves one 17-value
 * row, reads columns back, counts rows in time windows, lists tables through System.out, then
 * clears and drops the table. The second test reads a table with custom columns from
 * dbDataDisplay's printout.
 */
package Data;

import Utility.CapturedOut;
import Utility.SongUtil;

import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ADataBaseTest {

    @Test
    void createSaveCountDisplayClearAndDrop() throws Exception {
        ADataBase db = new ADataBase();
        db.dBconnect(Files.createTempFile("sensor", ".db").toString());
        db.dBTableCreate("t");
        // before and after bracket the save, so the window from before to after must contain the
        // row's timestamp, while a window in the year 2000 holds none.
        String before = SongUtil.nowDateTimeToFormatString();
        db.dBDataSave("t", "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17");
        String after = SongUtil.nowDateTimeToFormatString();

        ResultSet rs = db.getConnection().createStatement().executeQuery("select * from t");
        assertTrue(rs.next());
        // The first of the 17 values lands in Temp and the fifteenth in Motion.
        assertEquals("1", rs.getString("Temp"));
        assertEquals("15", rs.getString("Motion"));
        rs.close();
        assertEquals(1, db.tableDisplay("t", before, after));
        assertEquals(0, db.tableDisplay("t", "2000-01-01 00:00:00", "2000-12-31 23:59:59"));

        // getDBTable prints table names rather than returning them, so System.out is captured
        // around the call. Only "t" should exist.
        CapturedOut tables = new CapturedOut();
        try (tables) {
            db.getDBTable();
        }
        assertEquals("t", tables.text().trim());
        db.allClear("t");
        assertEquals(0, db.tableDisplay("t", before, after));
        db.dBTableDelete("t");
        // After the drop, the metadata lookup for "t" finds no table.
        assertFalse(db.getConnection().getMetaData().getTables(null, null, "t", null).next());
        db.close();
    }

    @Test
    void dbDataDisplayReadsTablesWithDateTimeAndPh() throws Exception {
        ADataBase db = new ADataBase();
        db.dBconnect(Files.createTempFile("ph", ".db").toString());
        db.dBTableCreate("ph", "Date text, Time text, pH text");
        db.getConnection().createStatement().execute("insert into ph values ('d', 't', '7')");
        CapturedOut out = new CapturedOut();
        try (out) {
            db.dbDataDisplay("ph");
        }
        // dbDataDisplay prints each column as name=value with nothing between the pairs.
        assertEquals("Date=dTime=tpH=7", out.text().trim());
    }
}
