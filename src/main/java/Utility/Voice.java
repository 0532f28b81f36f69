/*
 * Drives a sound chip and its attached SPI flash from Raspberry Pi GPIO pins through Pi4J, sending
 * SPI by hand on chip-select, clock and data-out lines. The singleton constructor turns the
 * amplifier on, sets the pin states to apply at shutdown, pulses reset and writes a fixed list of
 * chip registers. After that, play, voiceVolume and the stop methods each send one three-byte
 * frame, and writeRom copies wav.rom into the flash page by page. Every frame is built the same
 * way: CS low, bytes through voice_SPI_Send, CS high. soundPlay is separate from the chip and runs
 * aplay through SongUtil.
 */
package Utility;

import com.pi4j.io.gpio.GpioController;
import com.pi4j.io.gpio.GpioFactory;
import com.pi4j.io.gpio.GpioPinDigitalOutput;
import com.pi4j.io.gpio.PinState;
import com.pi4j.io.gpio.RaspiPin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Voice {

   /**
    * Created on first use; getInstance is synchronized so the six pins below are provisioned by
    * one object only.
    */
   private static Voice instance = null;
   /**
    * Field initializers run before the constructor body, so every pin already has its initial
    * state when the constructor starts; CS starts high (idle) and clock starts low.
    */
   final GpioController gpio = GpioFactory.getInstance();
   final GpioPinDigitalOutput spiCs         = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_14, "spiCs", PinState.HIGH); // SPI CS
   final GpioPinDigitalOutput spiClk        = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_13, "spiClk", PinState.LOW); // SPI Clk  
   final GpioPinDigitalOutput spiDataOut    = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_12, "spiDataOut", PinState.HIGH); // SPI Data Out
   final GpioPinDigitalOutput voiceRst = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_01, "voiceRst", PinState.HIGH); // voice chip reset
   final GpioPinDigitalOutput mute = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_05, "mute", PinState.HIGH);
   final GpioPinDigitalOutput sndpwdn = gpio.provisionDigitalOutputPin(RaspiPin.GPIO_11, "sndpwdn", PinState.HIGH);
   
   // Singleton Pattern
   public static synchronized Voice getInstance() {
      if (instance == null) {
         instance = new Voice();
      }
      return instance;
   }

   
  private Voice() { // 생성자에서 초기화작업
      // Driving mute and sndpwdn low here turns the amplifier on; the shutdown options set just
      // below put both back to high.
      mute.low();
      sndpwdn.low();//amp on
      
      mute.setShutdownOptions(true, PinState.HIGH);
      sndpwdn.setShutdownOptions(true, PinState.HIGH);

      spiCs.setShutdownOptions(true, PinState.HIGH);
      spiClk.setShutdownOptions(true, PinState.HIGH);
      spiDataOut.setShutdownOptions(true, PinState.HIGH);
      voiceRst.setShutdownOptions(true, PinState.HIGH);
      
      // Reset is pulsed and given 10 ms to settle before any register is written.
      voiceReset();
      
        try {
            Thread.sleep(10);
        } catch (InterruptedException ex) {
            Logger.getLogger(Voice.class.getName()).log(Level.SEVERE, null, ex);
        }

      voice_Init();
  }
  

  public void soundPlay(String snd) {
    System.out.println("Sound Play Start...");
    SongUtil.systemExec("aplay " + snd);
    System.out.println("Sound Play End...");
  }

    /**
     * gpio.shutdown applies the shutdown options registered in the constructor, unexporting each
     * pin and leaving it high.
     */
    public void gpioShutDown() {
        if (gpio != null) gpio.shutdown();
    }
  
    void voiceReset() {
        // Reset is held low for about 1 ms, or less if the sleep is interrupted, which is only
        // logged.
        voiceRst.low();
        try {
            Thread.sleep(1);
        } catch (InterruptedException ex) {
            Logger.getLogger(Voice.class.getName()).log(Level.SEVERE, null, ex);
        }
        voiceRst.high();
    }
    

  void voice_SPI_CS(int s) {
    if (s == 1)
      spiCs.high();
    else
      spiCs.low();     
  }

  void voice_SPI_Clk() {
    // One clock pulse, about 1 µs high and 1 µs low by busy-waiting; the data line is set before
    // this call, so the bit stays steady for the whole pulse.
    spiClk.high();
    waitNano(1000);
    spiClk.low();
    waitNano(1000);
  }
  void voice_SPI_Data(int s) {
    if (s == 1)
      spiDataOut.high();
    else
      spiDataOut.low();  
  }

  // Bit-banged SPI: sends the low 8 bits, MSB first
  void voice_SPI_Send(long data) {
    // Only the low 8 bits are tested, so higher bits are ignored. A negative byte from
    // PageProgram, sign-extended to long, still sends its own pattern: (byte)0xE1 = -31 goes out
    // as 1,1,1,0,0,0,0,1. For 0x4B the data line reads 0,1,0,0,1,0,1,1.
    if ((data & 0x80) == 0x80) {
       voice_SPI_Data(1);  
    }  
    else {
      voice_SPI_Data(0);  
    }
    voice_SPI_Clk();
        if ((data & 0x40) == 0x40) {
           voice_SPI_Data(1);  
        }  
        else {
          voice_SPI_Data(0);  
        }
        voice_SPI_Clk();
       
        if ((data & 0x20) == 0x20) {
           voice_SPI_Data(1);  
        }  
        else {
          voice_SPI_Data(0);  
        }
        voice_SPI_Clk();

       if ((data & 0x10) == 0x10) {
           voice_SPI_Data(1);
       }
       else {
          voice_SPI_Data(0);
       }
       voice_SPI_Clk();
       
       if ((data & 0x08) == 0x08) {
          voice_SPI_Data(1);
       }
       else {
          voice_SPI_Data(0); 
       }
       voice_SPI_Clk();
       
       if ((data & 0x04) == 0x04) {
         voice_SPI_Data(1);
       }
       else {
          voice_SPI_Data(0);
       }
        voice_SPI_Clk();
        
       if ((data & 0x02) == 0x02) {
          voice_SPI_Data(1);
       }
       else {
         voice_SPI_Data(0);  
       }
       voice_SPI_Clk();
       
       if ((data & 0x01)  == 0x01) {
          voice_SPI_Data(1);
       }
       else {
        voice_SPI_Data(0);  
       }
       voice_SPI_Clk();
  }

  void voiceDelay() {
    // A 100 µs busy-wait, used right after CS drops and before the first byte.
    waitNano(100000);
  }
 
  void voiceDelay1ms() {
      try {
          // Sleeps at least 1 ms between bytes; an interrupt is logged and shortens the wait.
          Thread.sleep(1);
      } catch (InterruptedException ex) {
          Logger.getLogger(Voice.class.getName()).log(Level.SEVERE, null, ex);
      }
  }
  
 
  /**
   * Nine register writes in a fixed order. Each is one frame of a register byte and two data
   * bytes, with 100 µs after CS falls and 1 ms after every byte and after CS rises.
   */
  void voice_Init() {
    //Reg Init
    //VOL

        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x44);
        voiceDelay1ms();
        voice_SPI_Send(0x15);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        // CFG1
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x4B); //ADPCM16KHz
        voiceDelay1ms();
        voice_SPI_Send(0xFE);
        voiceDelay1ms();
        voice_SPI_Send(0xE1);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        // CFG2
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x4F);
        voiceDelay1ms();
        voice_SPI_Send(0x84);
        voiceDelay1ms();
        voice_SPI_Send(0xFF);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        //CFG3
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x56);
        voiceDelay1ms();
        voice_SPI_Send(0x06);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        //EQGC LEFT
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x4D);
        voiceDelay1ms();
        voice_SPI_Send(0x7F);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        //EQGC RIGHT
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x4E);
        voiceDelay1ms();
        voice_SPI_Send(0x7F);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        //virtual surround
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x4F);
        voiceDelay1ms();
        voice_SPI_Send(0x08);
        voiceDelay1ms();
        voice_SPI_Send(0x02);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        // MIX
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x4F);
        voiceDelay1ms();
        voice_SPI_Send(0xD9);
        voiceDelay1ms();
        voice_SPI_Send(0x02);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        //MONOMIX
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x43);
        voiceDelay1ms();
        voice_SPI_Send(0x05);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();

        //volumebalance setup
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x48);
        voiceDelay1ms();
        voice_SPI_Send(0x01);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
        voiceDelay1ms();
        }

public void play(int no) {
   voicePlay(no);
}
  /**
   * Only the low 8 bits of bank reach the chip, so 256 is sent the same as 0.
   */
  void voicePlay(int bank) {
      voice_SPI_CS(0);
      voiceDelay();
      voice_SPI_Send(0x50);
      voiceDelay1ms();
      voice_SPI_Send(bank);
      voiceDelay1ms();
      voice_SPI_Send(0x00);
      voiceDelay1ms();
      voice_SPI_CS(1);
  }

  public void voiceVolume(int vol) {
      // Values above 128 are capped at 128; negative values are not, and only their low 8 bits are
      // sent, so -1 goes out as 0xFF.
      if (vol > 128)
         vol = 128;
       voice_SPI_CS(0);
       voiceDelay();
       voice_SPI_Send(0x4E);
       voiceDelay1ms();
       voice_SPI_Send(vol);
       voiceDelay1ms();
       voice_SPI_Send(0x00);
       voiceDelay1ms();
       voice_SPI_CS(1);
  }
    /**
     * Shares command byte 0x53 with ADPCMVoiceStop; the two differ only in the second byte, 0x01
     * here and 0x02 there.
     */
    void SpeexVoiceStop() {
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x53);
        voiceDelay1ms();
        voice_SPI_Send(0x01);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
    }
  public void voiceStop() {
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x58);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
    }

   /**
    * VoiceFlashWrite sends this frame before its first flash command and SPI_Flash_BypassExitMode
    * after its last page.
    */
   void SPI_Flash_BypassInMode()
   {
         voice_SPI_CS(0);
         voiceDelay();
         voice_SPI_Send(0x46);
         voiceDelay1ms();
         voice_SPI_Send(0x00);
         voiceDelay1ms();
         voice_SPI_Send(0x00);
         voiceDelay1ms();
         voice_SPI_CS(1);
         voiceDelay1ms();
   }
   
   void SPI_Flash_BypassExitMode()
   {
         voice_SPI_CS(0);
         voiceDelay();
         voice_SPI_Send(0xFF);
         voiceDelay1ms();
         voice_SPI_Send(0xFF);
         voiceDelay1ms();
         voice_SPI_CS(1);
         voiceDelay1ms();
   }
   
   /**
    * The flash frames below have no delays between bytes, so each byte follows the last at
    * clock-pulse speed.
    */
   void Write_Enable()   
   {
      voice_SPI_CS(0);  
      voice_SPI_Send(0x06); // Write Enable 
      voice_SPI_CS(1);
   }

   void Write_Disable() 
   {
      voice_SPI_CS(0);  
      voice_SPI_Send(0x04); // Write Disabled 
      voice_SPI_CS(1);  
   }


   void WriteStatus_Write(int data)
   {
      voice_SPI_CS(0);  

      voice_SPI_Send(0x01); // Write Status Reg
      voice_SPI_Send(data); // Status Reg Data(b7:SPBTM)
      voice_SPI_CS(1);  
   }

   /**
    * Write_Enable goes out as its own frame first. The address is sent as three bytes, high byte
    * first: 0x012345 gives 0x01, 0x23, 0x45, and bits above 23 are dropped.
    */
   void Sector_Erase(long addr)
   {
      long address = 0;
      Write_Enable();

      voice_SPI_CS(0);  
      voice_SPI_Send(0x20); // 4KByte Sector Erase 
      address = (addr>>16)&0xff;
      voice_SPI_Send(address);
      address = (addr>>8)&0xff;
      voice_SPI_Send(address);
      address = addr&0xff;
      voice_SPI_Send(address);
      voice_SPI_CS(1);  
   }

   void Block_Erase(long addr) 
   {
      long address = 0;
      Write_Enable();

      voice_SPI_CS(0);  
      voice_SPI_Send(0x52); // Block Erase
      address = (addr>>16)&0xff;
      voice_SPI_Send(address);
      address = (addr>>8)&0xff;
      voice_SPI_Send(address);
      address = addr&0xff;
      voice_SPI_Send(address);
      voice_SPI_CS(1);  

   }

   /**
    * Always sends exactly data[0] through data[255], so data must hold at least 256 elements or
    * the loop throws ArrayIndexOutOfBoundsException.
    */
   void PageProgram(long addr, byte[] data)  {
      long address = 0;

      int i;
      Write_Enable();

      voice_SPI_CS(0);  
      voice_SPI_Send(0x02); // 1~256byte Write
      address = (addr>>16)&0xff;
      voice_SPI_Send(address);
      address = (addr>>8)&0xff;
      voice_SPI_Send(address);
      address = addr&0xff;
      voice_SPI_Send(address);
      for (i=0; i < 256; i++) 
      {
        voice_SPI_Send(data[i]);
      }
      voice_SPI_CS(1);  
   }

   void Chip_Erase()   
   {
        Write_Enable();
      voice_SPI_CS(0);
        voice_SPI_Send(0x60);
      voice_SPI_CS(1);  
   }

   void ADPCMVoiceStop() {
        voice_SPI_CS(0);
        voiceDelay();
        voice_SPI_Send(0x53);
        voiceDelay1ms();
        voice_SPI_Send(0x02);
        voiceDelay1ms();
        voice_SPI_Send(0x00);
        voiceDelay1ms();
        voice_SPI_CS(1);
   }
   
   // Busy-waits for the given number of nanoseconds
   public void waitNano(long nanos) {

      long nowTime;
      long firstTime = System.nanoTime();
      do {
         nowTime = System.nanoTime();
      } while (nowTime < firstTime + nanos);

   }
     void VoiceFlashWrite(byte[] data, final long filesize) throws InterruptedException
    {
    // Programming starts at offset 32768 (8 × 4 KiB), and that same value is used as the index
    // into data and as the flash address, so the first 32 KiB of the file are not written.
    int address = 8*4*1024;
    System.out.println("Voice Write Start...");
          SPI_Flash_BypassInMode();
        System.out.println("Voice Chip Erase Start...");
        Chip_Erase();
        // A fixed 12 s wait for the chip erase to finish; the flash status is never read.
        Thread.sleep(12000);
        System.out.println("Voice Chip Erase End...");
        System.out.println("Flash Writing Start");
        int j, addr, lineNo=0;
        int raddr;
        byte[] diskBuf = new byte[512];

        // Example with filesize 33000: the loop writes the page at 32768, addr becomes 33024 and
        // the loop ends. If filesize is 32768 or less, the loop does not run.
        for (addr = address; addr < filesize; addr += 256) {
            raddr = addr;
           for (j = 0; j < 256; j++)
            diskBuf[j] = data[raddr++];
           PageProgram(addr, diskBuf);
           Thread.sleep(10);
            }
        // addr is now the first page start at or past filesize, and one more page is written from
        // there: data[33024..33279] in the 33000 example.
        raddr = addr;
        for (j = 0; j < 256; j++)
            diskBuf[j] = data[raddr++];
        PageProgram(addr, diskBuf);
        Thread.sleep(5);
        
    System.out.println("End voice Write");
    SPI_Flash_BypassExitMode();
  }

   public void writeRom() throws FileNotFoundException, IOException, InterruptedException {

      // The relative path is resolved against the process working directory; if the file is
      // absent, a message is printed and nothing is written.
      String fileName = "./wav.rom";
      File file = new File(fileName);
      boolean isExists = file.exists();
      if (isExists) {
         long size = file.length();
         System.out.println("File found Len = " + size);
         FileInputStream input = null;
         // VoiceFlashWrite reads one page past the last page that holds file bytes, so the buffer is
         // kept at least 512 bytes longer than the file.
         byte[] data = new byte[(int) Math.max(1000000, size + 512)];
         input = new FileInputStream(fileName);
         try {
            // Reads until the whole file is in the buffer.
            input.readNBytes(data, 0, (int) size);
            VoiceFlashWrite(data, size);
         } finally {
            // The stream is closed even when reading or flash writing throws.
            input.close();
         }

      } else {
         System.out.println("File not found");
      }

   }
}
