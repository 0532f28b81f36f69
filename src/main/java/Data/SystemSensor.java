/*
 * Serves as a shared record with no methods, holding live readings, mV and Src companions,
 * per-sensor check codes, network and logger settings, and calibration constants. Every field is
 * public and volatile, so a write by one thread is visible to others. A group of related fields,
 * such as a zero and span pair, is still not updated as a unit. ReadFlag and CalFlag booleans sit
 * beside each settings group, and nothing in this class sets or clears them. StringBuffer fields
 * each keep one object that is changed in place.
 */
package Data;

public class SystemSensor {
    
    /**
     * Volatile makes even double reads and writes atomic, so a reader never sees half of a 64-bit
     * value mid-write.
     */
    public  volatile double TVOC = 0.0;
    public  volatile double TVOCmV = 0.0;
    public  volatile double Light = 0.0;
    public  volatile double LightSrc = 0.0;
    public  volatile double CO = 0.0;
    public  volatile double NO2 = 0.0;
    public  volatile double O3 = 0.0;
    public  volatile double HCHO = 0.0;
    public  volatile double Motion = 0.0;
    public  volatile double Temp = 0.0;
    public  volatile double Humi = 0.0;
    public  volatile double CO2 = 0.0;
    public  volatile double CO2mV = 0.0;
    public  volatile double sound = 0.0;
    public  volatile double db = 0.0;
    public  volatile double Dust25 = 0.0;
    public  volatile double Dust10 = 0.0;
    public  volatile double NO2mV = 0.0;
    public  volatile double COmV = 0.0;
    public  volatile double O3mV = 0.0;    
    public  volatile double HCHOmV = 0.0;    
    public  volatile int MotionDetect = 0;
    public  volatile int loraSts = 0;
    public  volatile double TempSrc = 0.0;
    public  volatile double HumiSrc = 0.0;
    public  volatile double Dust01 = 0.0;
    public  volatile double NH3 = 0.0;
    public  volatile double NH3mV = 0.0;
    
    public volatile double Dust01Src = 0.0;
    public volatile double Dust25Src = 0.0;
    public volatile double Dust10Src = 0.0;
    
    public  volatile boolean sensorReadFlag = false;
    
    /**
     * One int code per sensor plus wifi and lora, all starting at 0; their values are not
     * interpreted in this class.
     */
    public  volatile int tempCheck = 0;
    public  volatile int humiCheck = 0;
    public  volatile int tvocCheck = 0;
    public  volatile int lightCheck = 0;
    public  volatile int coCheck = 0;
    public  volatile int o3Check = 0;
    public  volatile int co2Check = 0;
    public  volatile int noiseCheck = 0;
    public  volatile int dust25Check = 0;
    public  volatile int dust10Check = 0;
    public  volatile int dust01Check = 0;
    public  volatile int no2Check = 0;
    public  volatile int motionCheck = 0;
    public  volatile int hchoCheck = 0;
    public  volatile int wifiCheck = 0;
    public  volatile int loraCheck = 0;
    public  volatile int nh3Check = 0;
    
    /**
     * Volatile applies to the reference only. StringBuffer methods are synchronized, so a single
     * append is atomic. Clearing with setLength(0) and then appending takes two calls, though, and
     * a reader between them can see an empty value.
     */
    public volatile StringBuffer fwVersion = new StringBuffer("");
    public volatile StringBuffer wifiIP = new StringBuffer("0.0.0.0");
    /**
     * wifiLevel starts at 10 and loraFreq at 1; these are the only non-zero int defaults in the
     * class.
     */
    public volatile int wifiLevel = 10;
    
    public volatile boolean dataLogReadFlag = false;
    public volatile int dataStartFlag = 0;
    public volatile int dataInterval = 0;
    public volatile StringBuffer dataLogName = new StringBuffer("");
    public volatile StringBuffer dataStartDate = new StringBuffer("");
    
    public volatile boolean loraReadFlag = false;
    public volatile StringBuffer loraDevEui = new StringBuffer("");
    public volatile StringBuffer loraAppEui = new StringBuffer("");
    public volatile StringBuffer loraAppKey = new StringBuffer("");
    public volatile int loraInterval = 0;
    public volatile int loraFreq = 1;
    
    public volatile boolean wifiReadFlag = false;
    public volatile StringBuffer wifiSSID = new StringBuffer("");
    public volatile StringBuffer wifiPasswd = new StringBuffer("");
    public volatile StringBuffer wifiURL = new StringBuffer("");
    public volatile StringBuffer wifiID = new StringBuffer("");
    public volatile StringBuffer wifiMAC = new StringBuffer("");
    public volatile int wifiInterval = 0;
        
    public volatile boolean soundReadFlag = false;
    public volatile double soundCalA = 0.0;
    public volatile double soundCalB = 0.0;    
    public volatile double motionCompare = 0.0;
    public volatile boolean motionReadFlag = false;
    
    public volatile boolean no2ReadFlag = false;
    public volatile boolean no2ZeroCalFlag = false;
    public volatile boolean no2SpanCalFlag = false;
    /**
     * Each zero-and-span block holds two points of mV and value, defaulting to 0 and 0 for zero
     * and 100 and 100 for span. The NH3, CO, O3 and HCHO blocks below repeat this layout.
     */
    public volatile double zeroNO2mV = 0.0;
    public volatile double zeroNO2 = 0.0;
    public volatile double spanNO2mV = 100.0;
    public volatile double spanNO2 = 100.0;
    
    public volatile boolean co2ReadFlag = false;
    public volatile double co2CalA = 0.0;
    public volatile double co2CalB = 0.0;    
    
    public volatile boolean tvocReadFlag = false;
    public volatile double tvocCalA = 0.0;
    public volatile double tvocCalB = 0.0;
    
    public volatile boolean nh3ReadFlag = false;
    public volatile boolean nh3ZeroCalFlag = false;
    public volatile boolean nh3SpanCalFlag = false;
    public volatile double zeroNH3mV = 0.0;
    public volatile double zeroNH3 = 0.0;
    public volatile double spanNH3mV = 100.0;
    public volatile double spanNH3 = 100.0;
    
    public volatile boolean coReadFlag = false;
    public volatile boolean coZeroCalFlag = false;
    public volatile boolean coSpanCalFlag = false;
    public volatile double zeroCOmV = 0.0;
    public volatile double zeroCO = 0.0;
    public volatile double spanCOmV = 100.0;
    public volatile double spanCO = 100.0;
    
    public volatile boolean o3ReadFlag = false;
    public volatile boolean o3ZeroCalFlag = false;
    public volatile boolean o3SpanCalFlag = false;
    public volatile double zeroO3mV = 0.0;
    public volatile double zeroO3 = 0.0;
    public volatile double spanO3mV = 100.0;
    public volatile double spanO3 = 100.0;
    
    public volatile boolean hchoReadFlag = false;
    public volatile boolean hchoZeroCalFlag = false;
    public volatile boolean hchoSpanCalFlag = false;
    public volatile double zeroHCHOmV = 0.0;
    public volatile double zeroHCHO = 0.0;
    public volatile double spanHCHOmV = 100.0;
    public volatile double spanHCHO = 100.0;

    public volatile boolean tempReadFlag = false;
    public volatile boolean tempCalFlag = false;
    /**
     * Temperature keeps one A and B pair, three numbered pairs and four range values, all starting
     * at 0.0.
     */
    public volatile double calTempA = 0.0;
    public volatile double calTempB = 0.0;
    public volatile double calHumiA = 0.0;
    public volatile double calHumiB = 0.0;
    public volatile double calTempA1 = 0.0;
    public volatile double calTempB1 = 0.0;
    public volatile double calTempA2 = 0.0;
    public volatile double calTempB2 = 0.0;
    public volatile double calTempA3 = 0.0;
    public volatile double calTempB3 = 0.0;
    public volatile double calTempRange1 = 0.0;
    public volatile double calTempRange2 = 0.0;
    public volatile double calTempRange3 = 0.0;
    public volatile double calTempRange4 = 0.0;
    
    public volatile boolean dustReadFlag = false;
    public volatile boolean dustCalFlag = false;
    /**
     * Dust A values default to 1.0 and B values to 0.0, unlike the 0.0 A values of the sound, CO2,
     * TVOC, temperature, humidity and light pairs. Each dust size has three A and B pairs.
     */
    public volatile double calDust01A = 1.0;
    public volatile double calDust01B = 0.0;
    public volatile double calDust25A = 1.0;
    public volatile double calDust25B = 0.0;
    public volatile double calDust10A = 1.0;
    public volatile double calDust10B = 0.0;
    public volatile double calDust01A1 = 1.0;
    public volatile double calDust01B1 = 0.0;
    public volatile double calDust25A1 = 1.0;
    public volatile double calDust25B1 = 0.0;
    public volatile double calDust10A1 = 1.0;
    public volatile double calDust10B1 = 0.0;
    public volatile double calDust01A2 = 1.0;
    public volatile double calDust01B2 = 0.0;
    public volatile double calDust25A2 = 1.0;
    public volatile double calDust25B2 = 0.0;
    public volatile double calDust10A2 = 1.0;
    public volatile double calDust10B2 = 0.0;
    /**
     * Ranges for each dust size start at 10, 20 and 30, so the three thresholds are ascending by
     * default.
     */
    public volatile double calDust01Range1 = 10.0;
    public volatile double calDust01Range2 = 20.0;    
    public volatile double calDust01Range3 = 30.0;    
    public volatile double calDust25Range1 = 10.0;
    public volatile double calDust25Range2 = 20.0;    
    public volatile double calDust25Range3 = 30.0;    
    public volatile double calDust10Range1 = 10.0;
    public volatile double calDust10Range2 = 20.0;    
    public volatile double calDust10Range3 = 30.0;
    
    public volatile boolean lightReadFlag = false;
    public volatile boolean lightCalFlag = false;
    public volatile double lightCalA = 0.0;
    public volatile double lightCalB = 0.0;
    public volatile boolean timeReadFlag = false;
    /**
     * Text buffer filled in place, like the other StringBuffer fields.
     */
    public volatile StringBuffer leoTime = new StringBuffer("");
}
