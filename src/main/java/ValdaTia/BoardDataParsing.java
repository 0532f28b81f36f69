/*
 * Decodes comma-separated packets from a board and writes their values into the shared SystemData
 * singleton, choosing the field layout by a source address and a command number. The first field
 * of every packet is a packet number, which is recorded with the command in the comm section when
 * it is numeric; the remaining fields are read in a fixed order that each command defines. Address
 * 2 and 3 packets carry debug text for the main screen, and address 1 packets carry sensor
 * readings, calibration values and settings. Most settings replies store their values, set a read
 * flag and raise an EventBusHandler event. After each packet that parses without an exception, a
 * short-lived thread lights the main screen LED for about 200 ms.
 */
package ValdaTia;

import Data.SystemData;

import Utility.EventBus.EventBusHandler;

import java.util.StringTokenizer;

import javafx.application.Platform;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Implements the parsing callback of DataParsingEvent. The only state it keeps is static, so every
 * instance shares the same debug counter.
 */
public class BoardDataParsing implements DataParsingEvent {
	
	static boolean toggle=false;
	
	/**
	 * Number of the last address 2 debug message handled. Because it is static, every instance
	 * shares it. Starting at -1 lets the first message numbered 0 or higher through.
	 */
	static int debugCnt=-1;
	
	/**
	 * Returns true only for a non-null string with at least one character. Nothing is trimmed, so
	 * a string of spaces counts as not empty.
	 */
	boolean isNotEmpty(String text) { 
		if(text != null && text.length() > 0){
			return true;
		}
		return false;
	}

	/**
	 * Takes the source address, the command number, the expected token count and the
	 * comma-separated payload. data must not be null, because replace is called on it at once.
	 * nextToken consumes fields strictly in order, so a field that fails to parse is still used up
	 * and the next read stays aligned. If a payload has fewer fields than a case reads, nextToken
	 * throws NoSuchElementException, which leaves the method before the LED blink.
	 */
	@Override
	public void parsing(int addr, int command, int len, String data) {
		// StringTokenizer drops empty tokens, so each comma gets a space on both sides: an empty
		// field such as a blank URL still yields a token, and every token is trimmed when read. A
		// comma inside a text field such as a password, URL or debug message still splits it.
		StringTokenizer st = new StringTokenizer(data.replace(",", " , "), ",");
		// For example, data "12,3.5,,7" becomes "12 , 3.5 ,  , 7", which gives four tokens that
		// trim to 12, 3.5, empty and 7. len is compared with this count, which includes the packet
		// number, so a full sensor data packet has 35 tokens.
		int count=st.countTokens();
		// A mismatch is only printed and parsing goes on with the tokens that exist. Extra tokens
		// are left unread, and missing ones fail at the first nextToken past the end.
		if(count!=len) {
			System.out.println("BD1=>Serial Data Receive Error Occur...(데이터를 분석할수 없음) CNT="+count+"LEN="+len);
		}
		
		// Every parsed value goes into this one shared object's comm, sensor and mainScreen parts.
		// Fields are written one at a time in packet order, with no copy or lock taken here.
		SystemData sysData=SystemData.getInstance();
		// For every address, the first token is the packet number. It is consumed even when it is
		// not numeric, so the payload proper always starts at the second token.
		String packetNo=st.nextToken().trim();
		// A non-numeric packet number leaves the previous receive number and function number
		// untouched, because the command is stored only together with a valid packet number.
		if(NumberUtils.isParsable(packetNo)) {
			int commNo=Integer.parseInt(packetNo);
			sysData.comm.setReceiveNumber(commNo);
			sysData.comm.setReceiveFuncNumber(command);
		}
		// addr: 1 = MCU and SC data, 2 = MCU debug message, 3 = SC debug message
		if(addr==3) {
			// The message is taken from the single token after the packet number, so any text
			// after a further comma in the message is not read.
			String msg=st.nextToken().trim();
			System.out.println("Debug msg = "+msg);
			sysData.mainScreen.addDebugText(msg);
		}
		else if(addr==2) {
			// Address 2 packets carry a message number before the text, and that number is used to
			// drop repeats.
			String no=st.nextToken().trim();
			// A non-numeric message number skips the whole message and leaves debugCnt as it was.
			if(NumberUtils.isParsable(no)) {
				int num=Integer.parseInt(no);
				System.out.println("Debug No = "+num);
				// When a message's number equals the last one seen, the message is dropped without
				// reading its text. For numbers 5, 5, 6, the first 5 and the 6 are shown. Any
				// different number passes, including a smaller one, so a counter that restarts
				// from 0 is still shown.
				if(num!=debugCnt) {
					debugCnt=num;
					String msg=st.nextToken().trim();
					System.out.println("Debug msg = "+msg);
					// The literal text NO still updates debugCnt above but adds nothing to the
					// screen.
					if(msg.equals("NO")==false)
						sysData.mainScreen.addDebugText(msg);
				}
			}
		}
		else if(addr==1) {
			// Each case below reads exactly the fields of its own layout. A command number not
			// listed falls to default and parses nothing, but the packet number is still stored
			// and the LED still blinks.
			switch(command) {
			case 1: //SENSOR DATA
				{
					
					// Reads 34 fields in this fixed order after the packet number. Each numeric
					// field overwrites its sensor value only when it parses, so a blank or garbled
					// field keeps the previous reading instead of resetting it to zero.
					String tvoc=st.nextToken().trim();
					if(NumberUtils.isParsable(tvoc)) {
						double value=Double.parseDouble(tvoc);
						sysData.sensor.TVOC=value;
					}
					String Light=st.nextToken().trim();
					if(NumberUtils.isParsable(Light)) {
						double value=Double.parseDouble(Light);
						sysData.sensor.Light=value;
					}
					String CO=st.nextToken().trim();
					if(NumberUtils.isParsable(CO)) {
						double value=Double.parseDouble(CO);
						sysData.sensor.CO=value;
					}
					String NO2=st.nextToken().trim();
					if(NumberUtils.isParsable(NO2)) {
						double value=Double.parseDouble(NO2);
						sysData.sensor.NO2=value;
					}
					String O3=st.nextToken().trim();
					if(NumberUtils.isParsable(O3)) {
						double value=Double.parseDouble(O3);
						sysData.sensor.O3=value;
					}
					String HCHO=st.nextToken().trim();
					if(NumberUtils.isParsable(HCHO)) {
						double value=Double.parseDouble(HCHO);
						sysData.sensor.HCHO=value;
					}
					String Motion=st.nextToken().trim();
					if(NumberUtils.isParsable(Motion)) {
						double value=Double.parseDouble(Motion);
						sysData.sensor.Motion=value;
					}
					String Temp=st.nextToken().trim();
					if(NumberUtils.isParsable(Temp)) {
						double value=Double.parseDouble(Temp);
						sysData.sensor.Temp=value;
					}
					String Humi=st.nextToken().trim();
					if(NumberUtils.isParsable(Humi)) {
						double value=Double.parseDouble(Humi);
						sysData.sensor.Humi=value;
					}
					
					String CO2=st.nextToken().trim();
					if(NumberUtils.isParsable(CO2)) {
						double value=Double.parseDouble(CO2);
						sysData.sensor.CO2=value;
					}
					String sound=st.nextToken().trim();
					if(NumberUtils.isParsable(sound)) {
						double value=Double.parseDouble(sound);
						sysData.sensor.sound=value;
					}
					String db=st.nextToken().trim();
					if(NumberUtils.isParsable(db)) {
						double value=Double.parseDouble(db);
						sysData.sensor.db=value;
					}
					String Dust25=st.nextToken().trim();
					if(NumberUtils.isParsable(Dust25)) {
						double value=Double.parseDouble(Dust25);
						sysData.sensor.Dust25=value;
					}
					String Dust10=st.nextToken().trim();
					if(NumberUtils.isParsable(Dust10)) {
						double value=Double.parseDouble(Dust10);
						sysData.sensor.Dust10=value;
					}
					String NO2mV=st.nextToken().trim();
					if(NumberUtils.isParsable(NO2mV)) {
						double value=Double.parseDouble(NO2mV);
						sysData.sensor.NO2mV=value;
					}
					String COmV=st.nextToken().trim();
					if(NumberUtils.isParsable(COmV)) {
						double value=Double.parseDouble(COmV);
						sysData.sensor.COmV=value;
					}
					String O3mV=st.nextToken().trim();
					if(NumberUtils.isParsable(O3mV)) {
						double value=Double.parseDouble(O3mV);
						sysData.sensor.O3mV=value;
					}
					String HCHOmV=st.nextToken().trim();
					if(NumberUtils.isParsable(HCHOmV)) {
						double value=Double.parseDouble(HCHOmV);
						sysData.sensor.HCHOmV=value;
					}
					String motionDetect=st.nextToken().trim();
					if(NumberUtils.isParsable(motionDetect)) {
						// MotionDetect and loraSts are stored as integers, unlike the double
						// readings around them.
						int value=Integer.parseInt(motionDetect);
						sysData.sensor.MotionDetect=value;
					}
					String loraSts=st.nextToken().trim();
					if(NumberUtils.isParsable(loraSts)) {
						int value=Integer.parseInt(loraSts);
						sysData.sensor.loraSts=value;
					}
					// The firmware version is text. The buffer is cleared with setLength(0) and
					// refilled in place, so it always holds the latest field, even when that field
					// is empty.
					String fwVersion=st.nextToken().trim();
					sysData.sensor.fwVersion.setLength(0);
					sysData.sensor.fwVersion.append(fwVersion);
					// From here on, the layout continues with source values and further mV
					// readings. Inserting a field anywhere above shifts every field after it, so
					// the board and this order must change together.
					String TempSrc=st.nextToken().trim();
					if(NumberUtils.isParsable(TempSrc)) {
						double value=Double.parseDouble(TempSrc);
						sysData.sensor.TempSrc=value;
					}
					String HumiSrc=st.nextToken().trim();
					if(NumberUtils.isParsable(HumiSrc)) {
						double value=Double.parseDouble(HumiSrc);
						sysData.sensor.HumiSrc=value;
					}
					String dust01=st.nextToken().trim();
					if(NumberUtils.isParsable(dust01)) {
						double value=Double.parseDouble(dust01);
						sysData.sensor.Dust01=value;
					}
					
					String CO2mV=st.nextToken().trim();
					if(NumberUtils.isParsable(CO2mV)) {
						double value=Double.parseDouble(CO2mV);
						sysData.sensor.CO2mV=value;
					}
					String TVOCmV=st.nextToken().trim();
					if(NumberUtils.isParsable(TVOCmV)) {
						double value=Double.parseDouble(TVOCmV);
						sysData.sensor.TVOCmV=value;
					}
					
					String nh3=st.nextToken().trim();
					if(NumberUtils.isParsable(nh3)) {
						double value=Double.parseDouble(nh3);
						sysData.sensor.NH3=value;
					}
					String nh3mv=st.nextToken().trim();
					if(NumberUtils.isParsable(nh3mv)) {
						double value=Double.parseDouble(nh3mv);
						sysData.sensor.NH3mV=value;
					}
					
					String dust01src=st.nextToken().trim();
					if(NumberUtils.isParsable(dust01src)) {
						double value=Double.parseDouble(dust01src);
						sysData.sensor.Dust01Src=value;
					}
					String dust25src=st.nextToken().trim();
					if(NumberUtils.isParsable(dust25src)) {
						double value=Double.parseDouble(dust25src);
						sysData.sensor.Dust25Src=value;
					}
					
					String dust10src=st.nextToken().trim();
					if(NumberUtils.isParsable(dust10src)) {
						double value=Double.parseDouble(dust10src);
						sysData.sensor.Dust10Src=value;
					}
					String lightsrc=st.nextToken().trim();
					if(NumberUtils.isParsable(lightsrc)) {
						double value=Double.parseDouble(lightsrc);
						sysData.sensor.LightSrc=value;
					}
					
					// The IP text replaces the previous value in place, like the firmware version.
					// An empty field leaves the buffer empty instead of keeping the old address.
					String ip=st.nextToken().trim();
					sysData.sensor.wifiIP.setLength(0);
					sysData.sensor.wifiIP.append(ip);
					// The last field of the sensor packet. wifiLevel keeps its old value when this
					// field is not numeric.
					String level=st.nextToken().trim();
					if(NumberUtils.isParsable(level)) 
						sysData.sensor.wifiLevel=Integer.parseInt(level);
					
					// connect is set only after all 34 fields have been read. If any nextToken
					// throws, this packet does not set it.
					sysData.connect=true;
					break;
				}
			case 2: //HELLO
				{
					// Only the board name is read, and it is printed, not stored.
					String machine=st.nextToken().trim();
					System.out.println("Receive Board = "+machine);
					// A HELLO reply on its own marks the link as connected, without carrying any
					// sensor data.
					sysData.connect=true;
					break;
				}
			case 3: //NOISE_CAL_PARAM_GET
				{
					// Reads two sound calibration values, A then B. A value that fails to parse
					// keeps its earlier value.
					String scalA=st.nextToken().trim();
					if(NumberUtils.isParsable(scalA)) {
						double value=Double.parseDouble(scalA);
						sysData.sensor.soundCalA=value;
					}
					String scalB=st.nextToken().trim();
					if(NumberUtils.isParsable(scalB)) {
						double value=Double.parseDouble(scalB);
						sysData.sensor.soundCalB=value;
					}
					System.out.println("Noise Caldata Receive OK");
					// Here the event is raised before soundReadFlag is set. In the later GET cases
					// the flag is set first and the event is raised after it.
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
					sysData.sensor.soundReadFlag=true;
				}
				break;
			
			case 4: //NOISE_CAL_PARAM_UPDATE
				// Update and set replies carry no fields to read. They only raise the same receive
				// event as the GET cases, with the same fixed payload string.
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			// This case raises no event.
			case 7: //MOTION CALDATA
				{
					// A single motion comparison value is read. motionReadFlag is set even when
					// that value did not parse.
					String detect=st.nextToken().trim();
					if(NumberUtils.isParsable(detect)) {
						double value=Double.parseDouble(detect);
						sysData.sensor.motionCompare=value;
					}
					System.out.println("Motion Caldata Receive OK");
					sysData.sensor.motionReadFlag=true;
				}
				break;
			
			case 9: //NO2 CALDATA
				{
					// Reads four NO2 values in this order: zero mV, zero, span mV, span. The CO,
					// O3, HCHO and NH3 calibration cases below use the same order.
					String no2zeromv=st.nextToken().trim();
					if(NumberUtils.isParsable(no2zeromv)) {
						double value=Double.parseDouble(no2zeromv);
						sysData.sensor.zeroNO2mV=value;
					}
					String no2zero=st.nextToken().trim();
					if(NumberUtils.isParsable(no2zero)) {
						double value=Double.parseDouble(no2zero);
						sysData.sensor.zeroNO2=value;
					}
					String no2spanmv=st.nextToken().trim();
					if(NumberUtils.isParsable(no2spanmv)) {
						double value=Double.parseDouble(no2spanmv);
						sysData.sensor.spanNO2mV=value;
					}
					String no2span=st.nextToken().trim();
					if(NumberUtils.isParsable(no2span)) {
						double value=Double.parseDouble(no2span);
						sysData.sensor.spanNO2=value;
					}
					System.out.println("NO2 Caldata Receive OK");
					// The flag is set however many of the four values parsed, so it shows that a
					// reply arrived, not that every value changed.
					sysData.sensor.no2ReadFlag=true;
				}
				break;
				
			case 13: //CO CALDATA
				{
					String cozeromv=st.nextToken().trim();
					if(NumberUtils.isParsable(cozeromv)) {
						double value=Double.parseDouble(cozeromv);
						sysData.sensor.zeroCOmV=value;
					}
					String cozero=st.nextToken().trim();
					if(NumberUtils.isParsable(cozero)) {
						double value=Double.parseDouble(cozero);
						sysData.sensor.zeroCO=value;
					}
					String cospanmv=st.nextToken().trim();
					if(NumberUtils.isParsable(cospanmv)) {
						double value=Double.parseDouble(cospanmv);
						sysData.sensor.spanCOmV=value;
					}
					String cospan=st.nextToken().trim();
					if(NumberUtils.isParsable(cospan)) {
						double value=Double.parseDouble(cospan);
						sysData.sensor.spanCO=value;
					}
					System.out.println("CO Caldata Receive OK");
					sysData.sensor.coReadFlag=true;
				}
				break;
				
			case 17: //OZONE CALDATA
				{
					String o3zeromv=st.nextToken().trim();
					if(NumberUtils.isParsable(o3zeromv)) {
						double value=Double.parseDouble(o3zeromv);
						sysData.sensor.zeroO3mV=value;
					}
					String o3zero=st.nextToken().trim();
					if(NumberUtils.isParsable(o3zero)) {
						double value=Double.parseDouble(o3zero);
						sysData.sensor.zeroO3=value;
					}
					String o3spanmv=st.nextToken().trim();
					if(NumberUtils.isParsable(o3spanmv)) {
						double value=Double.parseDouble(o3spanmv);
						sysData.sensor.spanO3mV=value;
					}
					String o3span=st.nextToken().trim();
					if(NumberUtils.isParsable(o3span)) {
						double value=Double.parseDouble(o3span);
						sysData.sensor.spanO3=value;
					}
					System.out.println("O3 Caldata Receive OK");
					sysData.sensor.o3ReadFlag=true;
				}
				break;
				
			case 21: //HCHO CALDATA
				{
					String hchozeromv=st.nextToken().trim();
					if(NumberUtils.isParsable(hchozeromv)) {
						double value=Double.parseDouble(hchozeromv);
						sysData.sensor.zeroHCHOmV=value;
					}
					String hchozero=st.nextToken().trim();
					if(NumberUtils.isParsable(hchozero)) {
						double value=Double.parseDouble(hchozero);
						sysData.sensor.zeroHCHO=value;
					}
					String hchospanmv=st.nextToken().trim();
					if(NumberUtils.isParsable(hchospanmv)) {
						double value=Double.parseDouble(hchospanmv);
						sysData.sensor.spanHCHOmV=value;
					}
					String hchospan=st.nextToken().trim();
					if(NumberUtils.isParsable(hchospan)) {
						double value=Double.parseDouble(hchospan);
						sysData.sensor.spanHCHO=value;
					}
					System.out.println("HCHO Caldata Receive OK");
					sysData.sensor.hchoReadFlag=true;
				}
				break;
				
			case 25: //LORA PARAM GET
				{
					// Reads three text fields first (device EUI, app EUI, app key), each cleared
					// and refilled in place, then the interval and the frequency as integers.
					String devEui=st.nextToken().trim();
					sysData.sensor.loraDevEui.setLength(0);
					sysData.sensor.loraDevEui.append(devEui);
					String loraAppEui=st.nextToken().trim();
					sysData.sensor.loraAppEui.setLength(0);
					sysData.sensor.loraAppEui.append(loraAppEui);
					String loraAppKey=st.nextToken().trim();
					sysData.sensor.loraAppKey.setLength(0);
					sysData.sensor.loraAppKey.append(loraAppKey);
					String loraInterval=st.nextToken().trim();
					if(NumberUtils.isParsable(loraInterval)) {
						int value=Integer.parseInt(loraInterval);
						sysData.sensor.loraInterval=value;
					}
					String loraFreq=st.nextToken().trim();
					if(NumberUtils.isParsable(loraFreq)) {
						int value=Integer.parseInt(loraFreq);
						sysData.sensor.loraFreq=value;
					}
					// The flag is set before the event is raised, so it is already true when the
					// receive event goes out.
					sysData.sensor.loraReadFlag=true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			case 26: //LORA PARAM SET
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 27: //WIFI SECUR GET
				{
					// Reads six fields: SSID, password and URL as text, the interval as an
					// integer, then ID and MAC as text. Every field is trimmed, so leading or
					// trailing spaces in an SSID or password are lost.
					String ssid=st.nextToken().trim();
					sysData.sensor.wifiSSID.setLength(0);
					sysData.sensor.wifiSSID.append(ssid);
					String passwd=st.nextToken().trim();
					sysData.sensor.wifiPasswd.setLength(0);
					sysData.sensor.wifiPasswd.append(passwd);
					String url=st.nextToken().trim();
					sysData.sensor.wifiURL.setLength(0);
					sysData.sensor.wifiURL.append(url);
					String wifiInterval=st.nextToken().trim();
					if(NumberUtils.isParsable(wifiInterval)) {
						int value=Integer.parseInt(wifiInterval);
						sysData.sensor.wifiInterval=value;
					}
					String wifiid=st.nextToken().trim();
					sysData.sensor.wifiID.setLength(0);
					sysData.sensor.wifiID.append(wifiid);
					String wifimac=st.nextToken().trim();
					sysData.sensor.wifiMAC.setLength(0);
					sysData.sensor.wifiMAC.append(wifimac);
					sysData.sensor.wifiReadFlag=true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			case 28: //WIFI SECUR PARAM SET
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 29: //SENSOR_USE_GET
				{
					// Reads seventeen integer use flags, in order temperature, humidity, TVOC,
					// light, CO, O3, CO2, noise, dust25, dust10, NO2, motion, HCHO, WiFi, LoRa,
					// NH3, dust01. This order differs from the sensor data packet, so the two
					// cases must be kept in step separately.
					String temp=st.nextToken().trim();
					if(NumberUtils.isParsable(temp)) {
						int value=Integer.parseInt(temp);
						sysData.sensor.tempCheck=value;
					}
					String humiCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(humiCheck)) {
						int value=Integer.parseInt(humiCheck);
						sysData.sensor.humiCheck=value;
					}
					String tvocCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(tvocCheck)) {
						int value=Integer.parseInt(tvocCheck);
						sysData.sensor.tvocCheck=value;
					}
					String lightCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(lightCheck)) {
						int value=Integer.parseInt(lightCheck);
						sysData.sensor.lightCheck=value;
					}
					String coCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(coCheck)) {
						int value=Integer.parseInt(coCheck);
						sysData.sensor.coCheck=value;
					}
					String o3Check=st.nextToken().trim();
					if(NumberUtils.isParsable(o3Check)) {
						int value=Integer.parseInt(o3Check);
						sysData.sensor.o3Check=value;
					}
					String co2Check=st.nextToken().trim();
					if(NumberUtils.isParsable(co2Check)) {
						int value=Integer.parseInt(co2Check);
						sysData.sensor.co2Check=value;
					}
					String noiseCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(noiseCheck)) {
						int value=Integer.parseInt(noiseCheck);
						sysData.sensor.noiseCheck=value;
					}
					String dust25Check=st.nextToken().trim();
					if(NumberUtils.isParsable(dust25Check)) {
						int value=Integer.parseInt(dust25Check);
						sysData.sensor.dust25Check=value;
					}
					String dust10Check=st.nextToken().trim();
					if(NumberUtils.isParsable(dust10Check)) {
						int value=Integer.parseInt(dust10Check);
						sysData.sensor.dust10Check=value;
					}
					String no2Check=st.nextToken().trim();
					if(NumberUtils.isParsable(no2Check)) {
						int value=Integer.parseInt(no2Check);
						sysData.sensor.no2Check=value;
					}
					String motionCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(motionCheck)) {
						int value=Integer.parseInt(motionCheck);
						sysData.sensor.motionCheck=value;
					}
					String hchoCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(hchoCheck)) {
						int value=Integer.parseInt(hchoCheck);
						sysData.sensor.hchoCheck=value;
					}
					String wifiCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(wifiCheck)) {
						int value=Integer.parseInt(wifiCheck);
						sysData.sensor.wifiCheck=value;
					}
					String loraCheck=st.nextToken().trim();
					if(NumberUtils.isParsable(loraCheck)) {
						int value=Integer.parseInt(loraCheck);
						sysData.sensor.loraCheck=value;
					}
					String nh3Check=st.nextToken().trim();
					if(NumberUtils.isParsable(nh3Check)) {
						int value=Integer.parseInt(nh3Check);
						sysData.sensor.nh3Check=value;
					}
					String dust01Check=st.nextToken().trim();
					if(NumberUtils.isParsable(dust01Check)) {
						int value=Integer.parseInt(dust01Check);
						sysData.sensor.dust01Check=value;
					}
					sysData.sensor.sensorReadFlag=true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			case 30: //SENSOR_USE_SET
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 31: //DATALOG GET
				{
					// Reads two integers (start flag and interval), then two text fields (log name
					// and start date), which are kept exactly as sent apart from trimming.
					String dataStartFlag=st.nextToken().trim();
					if(NumberUtils.isParsable(dataStartFlag)) {
						int value=Integer.parseInt(dataStartFlag);
						sysData.sensor.dataStartFlag=value;
					}
					String dataInterval=st.nextToken().trim();
					if(NumberUtils.isParsable(dataInterval)) {
						int value=Integer.parseInt(dataInterval);
						sysData.sensor.dataInterval=value;
					}
					String dataLogName=st.nextToken().trim();
					sysData.sensor.dataLogName.setLength(0);
					sysData.sensor.dataLogName.append(dataLogName);
					String dataStartDate=st.nextToken().trim();
					sysData.sensor.dataStartDate.setLength(0);
					sysData.sensor.dataStartDate.append(dataStartDate);
					sysData.sensor.dataLogReadFlag=true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			case 32: //DATALOG SET
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 33: //SYSTEM RESET
				// Raises a reset event instead of receive, and reads no fields.
				EventBusHandler.callEvent(BoardDataParsing.class, "reset", "<0001,01,01,TEST,1234>");
				break;
				
			case 34: //TEMP CAL PARAM GET
				{
					// Reads fourteen values: A and B for temperature and for humidity, three
					// further A and B pairs for temperature, then four range values.
					String tempcala=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcala)) {
						double value=Double.parseDouble(tempcala);
						sysData.sensor.calTempA=value;
					}
					String tempcalb=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcalb)) {
						double value=Double.parseDouble(tempcalb);
						sysData.sensor.calTempB=value;
					}
					String humicala=st.nextToken().trim();
					if(NumberUtils.isParsable(humicala)) {
						double value=Double.parseDouble(humicala);
						sysData.sensor.calHumiA=value;
					}
					String humicalb=st.nextToken().trim();
					if(NumberUtils.isParsable(humicalb)) {
						double value=Double.parseDouble(humicalb);
						sysData.sensor.calHumiB=value;
					}
					String tempcala1=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcala1)) {
						double value=Double.parseDouble(tempcala1);
						sysData.sensor.calTempA1=value;
					}
					String tempcalb1=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcalb1)) {
						double value=Double.parseDouble(tempcalb1);
						sysData.sensor.calTempB1=value;
					}
					String tempcala2=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcala2)) {
						double value=Double.parseDouble(tempcala2);
						sysData.sensor.calTempA2=value;
					}
					String tempcalb2=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcalb2)) {
						double value=Double.parseDouble(tempcalb2);
						sysData.sensor.calTempB2=value;
					}
					String tempcala3=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcala3)) {
						double value=Double.parseDouble(tempcala3);
						sysData.sensor.calTempA3=value;
					}
					String tempcalb3=st.nextToken().trim();
					if(NumberUtils.isParsable(tempcalb3)) {
						double value=Double.parseDouble(tempcalb3);
						sysData.sensor.calTempB3=value;
					}
					String tempRange1=st.nextToken().trim();
					if(NumberUtils.isParsable(tempRange1)) {
						double value=Double.parseDouble(tempRange1);
						sysData.sensor.calTempRange1=value;
					}
					String tempRange2=st.nextToken().trim();
					if(NumberUtils.isParsable(tempRange2)) {
						double value=Double.parseDouble(tempRange2);
						sysData.sensor.calTempRange2=value;
					}
					String tempRange3=st.nextToken().trim();
					if(NumberUtils.isParsable(tempRange3)) {
						double value=Double.parseDouble(tempRange3);
						sysData.sensor.calTempRange3=value;
					}
					String tempRange4=st.nextToken().trim();
					if(NumberUtils.isParsable(tempRange4)) {
						double value=Double.parseDouble(tempRange4);
						sysData.sensor.calTempRange4=value;
					}
					// tempReadFlag is set even when some of the fourteen values did not parse.
					// Those values keep their earlier contents.
					sysData.sensor.tempReadFlag=true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			case 35: //TEMP CAL PARAM UPDATE
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 36: //LEO TIME GET
				{
					// The time is stored as text, only trimmed. It is not parsed or checked here.
					String leoTime=st.nextToken().trim();
					sysData.sensor.leoTime.setLength(0);
					sysData.sensor.leoTime.append(leoTime);
					sysData.sensor.timeReadFlag=true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			case 37: //LEO TIME SET
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 38: //CO2 CALDATA GET
				{
					// Reads two CO2 calibration values, A then B, then sets the flag and raises
					// the event, in that order.
					String calA=st.nextToken().trim();
					if(NumberUtils.isParsable(calA)) {
						double value=Double.parseDouble(calA);
						sysData.sensor.co2CalA=value;
					}
					String calB=st.nextToken().trim();
					if(NumberUtils.isParsable(calB)) {
						double value=Double.parseDouble(calB);
						sysData.sensor.co2CalB=value;
					}
					System.out.println("CO2 Caldata Receive OK");
					sysData.sensor.co2ReadFlag=true;
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			case 39: //CO2 CALDATA UPDATE
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 42: //TVOC CALDATA GET
			{
				// Reads TVOC calibration values A then B, in the same pattern as the CO2 case
				// above.
				String tvocA=st.nextToken().trim();
				if(NumberUtils.isParsable(tvocA)) {
					double value=Double.parseDouble(tvocA);
					sysData.sensor.tvocCalA=value;
				}
				String tvocB=st.nextToken().trim();
				if(NumberUtils.isParsable(tvocB)) {
					double value=Double.parseDouble(tvocB);
					sysData.sensor.tvocCalB=value;
				}
				System.out.println("TVOC Caldata Receive OK");
				sysData.sensor.tvocReadFlag=true;
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
			}
				break;
			case 43: //TVOC CALDATA UPDATE
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 45: //CO2 RESET
				// CO2 reset raises the ordinary receive event, unlike SYSTEM RESET, which raises
				// reset.
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 46: //NH3 CALDATA GET
			{
				// Reads the same four-value order as NO2: zero mV, zero, span mV, span.
				String nh3zeromv=st.nextToken().trim();
				if(NumberUtils.isParsable(nh3zeromv)) {
					double value=Double.parseDouble(nh3zeromv);
					sysData.sensor.zeroNH3mV=value;
				}
				String nh3zero=st.nextToken().trim();
				if(NumberUtils.isParsable(nh3zero)) {
					double value=Double.parseDouble(nh3zero);
					sysData.sensor.zeroNH3=value;
				}
				String nh3spanmv=st.nextToken().trim();
				if(NumberUtils.isParsable(nh3spanmv)) {
					double value=Double.parseDouble(nh3spanmv);
					sysData.sensor.spanNH3mV=value;
				}
				String nh3span=st.nextToken().trim();
				if(NumberUtils.isParsable(nh3span)) {
					double value=Double.parseDouble(nh3span);
					sysData.sensor.spanNH3=value;
				}
				System.out.println("NH3 Caldata Receive OK");
				sysData.sensor.nh3ReadFlag=true;
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
			}
				break;
			case 49: //NH3 CALDATA UPDATE
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
				
			case 50: //DUST CALDATA GET
			{
				// Reads twenty-seven values: three sets of A and B coefficients, each set ordered
				// dust01, dust25, dust10, then three range values per dust size. The range block
				// runs dust10, dust25, dust01, the reverse of the coefficient order, so a field
				// that is added or moved must follow that split.
				String dust01A=st.nextToken().trim();
				if(NumberUtils.isParsable(dust01A)) {
					double value=Double.parseDouble(dust01A);
					sysData.sensor.calDust01A=value;
				}
				String dust01B=st.nextToken().trim();
				if(NumberUtils.isParsable(dust01B)) {
					double value=Double.parseDouble(dust01B);
					sysData.sensor.calDust01B=value;
				}
				String dust25A=st.nextToken().trim();
				if(NumberUtils.isParsable(dust25A)) {
					double value=Double.parseDouble(dust25A);
					sysData.sensor.calDust25A=value;
				}
				String dust25B=st.nextToken().trim();
				if(NumberUtils.isParsable(dust25B)) {
					double value=Double.parseDouble(dust25B);
					sysData.sensor.calDust25B=value;
				}
				String dust10A=st.nextToken().trim();
				if(NumberUtils.isParsable(dust10A)) {
					double value=Double.parseDouble(dust10A);
					sysData.sensor.calDust10A=value;
				}
				String dust10B=st.nextToken().trim();
				if(NumberUtils.isParsable(dust10B)) {
					double value=Double.parseDouble(dust10B);
					sysData.sensor.calDust10B=value;
				}
				
				String dust01A1=st.nextToken().trim();
				if(NumberUtils.isParsable(dust01A1)) {
					double value=Double.parseDouble(dust01A1);
					sysData.sensor.calDust01A1=value;
				}
				String dust01B1=st.nextToken().trim();
				if(NumberUtils.isParsable(dust01B1)) {
					double value=Double.parseDouble(dust01B1);
					sysData.sensor.calDust01B1=value;
				}
				String dust25A1=st.nextToken().trim();
				if(NumberUtils.isParsable(dust25A1)) {
					double value=Double.parseDouble(dust25A1);
					sysData.sensor.calDust25A1=value;
				}
				String dust25B1=st.nextToken().trim();
				if(NumberUtils.isParsable(dust25B1)) {
					double value=Double.parseDouble(dust25B1);
					sysData.sensor.calDust25B1=value;
				}
				String dust10A1=st.nextToken().trim();
				if(NumberUtils.isParsable(dust10A1)) {
					double value=Double.parseDouble(dust10A1);
					sysData.sensor.calDust10A1=value;
				}
				String dust10B1=st.nextToken().trim();
				if(NumberUtils.isParsable(dust10B1)) {
					double value=Double.parseDouble(dust10B1);
					sysData.sensor.calDust10B1=value;
				}
				
				String dust01A2=st.nextToken().trim();
				if(NumberUtils.isParsable(dust01A2)) {
					double value=Double.parseDouble(dust01A2);
					sysData.sensor.calDust01A2=value;
				}
				String dust01B2=st.nextToken().trim();
				if(NumberUtils.isParsable(dust01B2)) {
					double value=Double.parseDouble(dust01B2);
					sysData.sensor.calDust01B2=value;
				}
				String dust25A2=st.nextToken().trim();
				if(NumberUtils.isParsable(dust25A2)) {
					double value=Double.parseDouble(dust25A2);
					sysData.sensor.calDust25A2=value;
				}
				String dust25B2=st.nextToken().trim();
				if(NumberUtils.isParsable(dust25B2)) {
					double value=Double.parseDouble(dust25B2);
					sysData.sensor.calDust25B2=value;
				}
				String dust10A2=st.nextToken().trim();
				if(NumberUtils.isParsable(dust10A2)) {
					double value=Double.parseDouble(dust10A2);
					sysData.sensor.calDust10A2=value;
				}
				String dust10B2=st.nextToken().trim();
				if(NumberUtils.isParsable(dust10B2)) {
					double value=Double.parseDouble(dust10B2);
					sysData.sensor.calDust10B2=value;
				}
				
				// The ranges start with dust10, unlike the coefficients above.
				String d10Range1=st.nextToken().trim();
				if(NumberUtils.isParsable(d10Range1)) {
					double value=Double.parseDouble(d10Range1);
					sysData.sensor.calDust10Range1=value;
				}
				String d10Range2=st.nextToken().trim();
				if(NumberUtils.isParsable(d10Range2)) {
					double value=Double.parseDouble(d10Range2);
					sysData.sensor.calDust10Range2=value;
				}
				String d10Range3=st.nextToken().trim();
				if(NumberUtils.isParsable(d10Range3)) {
					double value=Double.parseDouble(d10Range3);
					sysData.sensor.calDust10Range3=value;
				}
				String d25Range1=st.nextToken().trim();
				if(NumberUtils.isParsable(d25Range1)) {
					double value=Double.parseDouble(d25Range1);
					sysData.sensor.calDust25Range1=value;
				}
				String d25Range2=st.nextToken().trim();
				if(NumberUtils.isParsable(d25Range2)) {
					double value=Double.parseDouble(d25Range2);
					sysData.sensor.calDust25Range2=value;
				}
				String d25Range3=st.nextToken().trim();
				if(NumberUtils.isParsable(d25Range3)) {
					double value=Double.parseDouble(d25Range3);
					sysData.sensor.calDust25Range3=value;
				}
				String d01Range1=st.nextToken().trim();
				if(NumberUtils.isParsable(d01Range1)) {
					double value=Double.parseDouble(d01Range1);
					sysData.sensor.calDust01Range1=value;
				}
				String d01Range2=st.nextToken().trim();
				if(NumberUtils.isParsable(d01Range2)) {
					double value=Double.parseDouble(d01Range2);
					sysData.sensor.calDust01Range2=value;
				}
				String d01Range3=st.nextToken().trim();
				if(NumberUtils.isParsable(d01Range3)) {
					double value=Double.parseDouble(d01Range3);
					sysData.sensor.calDust01Range3=value;
				}
				// dustReadFlag is set once all twenty-seven fields have been read, whether or not
				// they parsed.
				sysData.sensor.dustReadFlag=true;
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
			}
				break;
			case 51: //DUST CALDATA UPDATE
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;

			case 52: //LIGHT CALDATA GET
				{
					// Reads two light calibration values, A then B. As elsewhere, a value that
					// does not parse keeps the previous one.
					String lightcalA=st.nextToken().trim();
					if(NumberUtils.isParsable(lightcalA)) {
						double value=Double.parseDouble(lightcalA);
						sysData.sensor.lightCalA=value;
					}
					String lightcalB=st.nextToken().trim();
					if(NumberUtils.isParsable(lightcalB)) {
						double value=Double.parseDouble(lightcalB);
						sysData.sensor.lightCalB=value;
					}
					sysData.sensor.lightReadFlag=true;
					System.out.println("Light Cal Data Receive...");
					EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				}
				break;
			// LIGHT CALDATA UPDATE has no statements of its own and falls through to MEMORY ERASE,
			// so both raise the same receive event.
			case 53: //LIGHT CALDATA UPDATE
			case 54: //MEMORY ERASE
				EventBusHandler.callEvent(BoardDataParsing.class, "receive", "<0001,01,01,TEST,1234>");
				break;
			// Unknown command numbers raise no event and set no flag.
			default:
				break;
			}
		}
		
        // blink the status LED for each received packet
        Runnable timeLedTask = () -> {
            // JavaFX scene changes must run on the JavaFX application thread, so the LED on call
            // is queued there. mainScreen is checked inside the queued task because it is read
            // when the task runs, not when it was queued.
            Platform.runLater(() -> {
            	if(sysData.mainScreen!=null) {
            		sysData.mainScreen.onLed();
            	}
            });
            try {
                // The 200 ms pause runs on this helper thread, so neither the caller nor the
                // JavaFX thread is blocked.
                Thread.sleep(200); // 밀리초 단위
            } catch (InterruptedException e) {
            }
            // An interrupt ends the pause early, and the LED is still turned off. Packets less
            // than 200 ms apart each start their own thread, so an earlier thread's off call can
            // land after a later packet's on call and cut that blink short.
            Platform.runLater(() -> {
            	if(sysData.mainScreen!=null) {
            		sysData.mainScreen.offLed();
            	}
            });
        };
        // A new thread is started for every packet and never joined, so parsing returns at once
        // while the blink runs on.
        new Thread(timeLedTask).start(); 
	}
}
