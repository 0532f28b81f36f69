/*
 * Declares only constant sets with no logic: display modes, channel selections, graphics, sub-menu
 * and menu states, and sensor or function kinds. Each enum's ordinal follows declaration order, so
 * inserting a constant shifts every later ordinal.
 */
package Data;

public class SystemEnum {
    public static enum DisplayStatus
    { 
        VESSEL,TEXT,TREND,STEP
    }
    
    public static enum ChannelStatus
    {
        CH1,CH2,CH3,CH4,DUAL,ALL
    }
    
    public static enum GraphicsMenuStatus
    {
        NONE,CAL,CONTROL,FULL
    }

    public static enum SubMenuStatus
    {
        MAIN,STATUS,TREND,STEP
    }
    
    
    public static enum MenuStatus
    {
        NONE,MAIN,CAL,CONTROL,TREND,STEP,DATA,BATCH,CHECK,ALARM,SETTING,SCON,RUN
    }
    
    public static enum SensorKind
    {
        NONE,PH,ORP,DO,TEMP,OD,LEVEL,CAL,CONTROL,DATA,TREND,ALARM,BATCH,SCONTROL,PRESSURE,WEIGHT,FOAM,RPM,RUN,GAS,AIR,O2,N2,CO2,FEEDPUMP,SUBAPUMP,SUBBPUMP,ACIDPUMP,BASEPUMP,FOAMPUMP,LEVELPUMP
    }    
}
