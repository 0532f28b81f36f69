// Stand-in for the LEO sensor board, a device these machines lack. stubs/leo-board.sh runs it behind
// a virtual serial port (socat); it reads the program's request frames on stdin and writes one reply
// frame for each on stdout, computed from the state it keeps (sensor values over time, calibration,
// settings, clock). Run from source: java stubs/board/LeoBoard.java
//
// Request <AAAAFFLLno,fields,...,1234>   reply <AAAAFFLLno,fields,...,1234>, LL = tokens incl. no.
// The reply has the request's address and code. Address 1:
//   1 poll -> 34 sensor fields               2 WHO -> board name
//   3 noise read -> A,B                      4 noise write A,B
//   7 motion read -> compare level           8 motion write level (reply carries no fields)
//   9/13/17/21/46 NO2/CO/O3/HCHO/NH3 read -> zero mV, zero, span mV, span
//   10/14/18/22/47 zero cal: zero, mV        11/15/19/23/48 span cal: span, mV
//   12/16/20/24/49 write REQ (store)
//   25 LoRa read -> devEUI, appEUI, appKey, interval, freq  26 write appEUI, appKey, interval, freq
//   27 WiFi read -> SSID, password, URL, interval, ID, MAC  28 write SSID, password, URL, interval, ID
//   29 sensor-use read -> 17 flags           30 write 17 flags, same order
//   31 data-log read -> start, interval, name, date         32 write, same order
//   33 (0x21) reset                           34 temp/humi cal read -> 14 values  35 write, same order
//   36 clock read -> yyyy-MM-dd HH:mm:ss      37 clock set y,M,d,H,m,s
//   38/42/52 CO2/TVOC/light read -> A,B      39/43/53 write A,B
//   50 dust read -> 27 values                51 write, same order
//   54 erase memory (not a light code: the light write is 53)
// Address 2, code 1 (the same code as the sensor poll): debug number, message; a number repeated
// from the last reply means no new message. Any other code: just the packet number.
import java.io.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public class LeoBoard {
    // read code -> stored fields, in the order of that read's reply
    static final Map<Integer, String[]> params = new HashMap<>();
    // write code -> read code, then the place in its fields of each written field
    static final Map<Integer, int[]> writes = new HashMap<>();
    static final Deque<String> messages = new ArrayDeque<>();
    static long start = System.currentTimeMillis(), lastMessage = 0;
    static Duration clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.of(2024, 1, 1, 0, 0));
    static int debugNo = 0;
    static String debugMsg;

    public static void main(String[] args) throws IOException {
        params.put(3, new String[] {"1.0", "0.0"});
        params.put(7, new String[] {"50.0"});
        params.put(9, new String[] {"50.0", "0.0", "1000.0", "1000.0"});
        params.put(13, new String[] {"1000.0", "0.0", "200.0", "35.0"});
        params.put(17, new String[] {"1900.0", "0.0", "1000.0", "1000.0"});
        params.put(21, new String[] {"1.0", "1.0", "1000.0", "98.0"});
        params.put(46, new String[] {"0.0", "0.0", "3000.0", "3000.0"});
        params.put(25, new String[] {"70B3D57ED0000001", "0000000000000000", "00000000000000000000000000000000", "600", "0"});
        params.put(27, new String[] {"", "", "", "60", "1", "02:00:00:00:00:01"});
        params.put(29, repeat("1", 17, new String[0]));
        params.put(31, new String[] {"0", "10", "LEOLOG", "2024-01-01 00:00:00"});
        params.put(34, repeat("1.0,0.0", 5, new String[] {"0", "15", "25", "35"}));
        params.put(38, new String[] {"1.0", "0.0"});
        params.put(42, new String[] {"1.0", "0.0"});
        params.put(50, repeat("1.0,0.0", 9, new String[] {"10", "20", "30", "10", "20", "30", "10", "20", "30"}));
        params.put(52, new String[] {"1.0", "0.0"});
        writes.put(4, new int[] {3, 0, 1});
        writes.put(8, new int[] {7, 0});
        for (int read : new int[] {9, 13, 17, 21, 46}) {
            writes.put(read + 1, new int[] {read, 1, 0});
            writes.put(read + 2, new int[] {read, 3, 2});
        }
        writes.put(26, new int[] {25, 1, 2, 3, 4});
        writes.put(28, new int[] {27, 0, 1, 2, 3, 4});
        for (int read : new int[] {29, 31, 34, 38, 42, 50, 52}) {
            int[] w = new int[params.get(read).length + 1];
            w[0] = read;
            for (int i = 1; i < w.length; i++) w[i] = i - 1;
            writes.put(read == 52 ? 53 : read + 1, w);
        }

        InputStream in = new BufferedInputStream(System.in);
        StringBuilder frame = null;
        for (int c; (c = in.read()) >= 0; ) {
            if (c == '<') frame = new StringBuilder("<");
            else if (frame != null) {
                frame.append((char) c);
                if (c == '>') {
                    String reply = answer(frame.toString());
                    if (reply != null) {
                        System.out.print(reply);
                        System.out.flush();
                    }
                    frame = null;
                }
            }
        }
    }

    static String[] repeat(String pair, int n, String[] tail) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < n; i++) out.addAll(Arrays.asList(pair.split(",")));
        out.addAll(Arrays.asList(tail));
        return out.toArray(new String[0]);
    }

    static String answer(String frame) {
        if (frame.length() < 15 || !frame.endsWith(",1234>")) return null;
        int addr, code;
        try {
            addr = Integer.parseInt(frame.substring(1, 5));
            code = Integer.parseInt(frame.substring(5, 7));
        } catch (NumberFormatException e) {
            return null;
        }
        String[] tokens = frame.substring(9, frame.length() - 5).split(",", -1);
        String no = tokens[0];
        String[] in = Arrays.copyOfRange(tokens, 1, tokens.length - 1);
        long now = System.currentTimeMillis();
        if (addr == 2 && code == 1) {
            if (!messages.isEmpty() || now - lastMessage >= 1000) {
                debugNo = debugNo % 9999 + 1;
                debugMsg = messages.isEmpty() ? status() : messages.poll();
                lastMessage = now;
            }
            return reply(addr, code, no, String.valueOf(debugNo), debugMsg);
        }
        if (addr != 1) return reply(addr, code, no);
        if (code == 1) return reply(addr, code, no, sensors());
        if (code == 2) return reply(addr, code, no, "LEO");
        if (params.containsKey(code)) return reply(addr, code, no, params.get(code));
        if (writes.containsKey(code)) {
            int[] w = writes.get(code);
            for (int i = 0; i < in.length && i + 1 < w.length; i++) params.get(w[0])[w[i + 1]] = in[i].trim();
            messages.add("code " + code + " stored " + String.join(" ", in));
        } else if (code == 33) {
            start = now;
            messages.add("LEO restarted");
        } else if (code == 36) {
            return reply(addr, code, no, LocalDateTime.now().plus(clockOffset).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        } else if (code == 37 && in.length >= 6) {
            try {
                int[] t = new int[6];
                for (int i = 0; i < 6; i++) t[i] = Integer.parseInt(in[i].trim());
                clockOffset = Duration.between(LocalDateTime.now(), LocalDateTime.of(t[0], t[1], t[2], t[3], t[4], t[5]));
                messages.add("clock set " + String.join(" ", in));
            } catch (RuntimeException e) {
                messages.add("clock not set");
            }
        } else if (code == 54) {
            messages.add("memory erased");
        } else if (code % 4 == 0 && code >= 12 && code <= 24 || code == 49) {
            messages.add("code " + code + " calibration saved");
        }
        return reply(addr, code, no);
    }

    static String reply(int addr, int code, String no, String... fields) {
        StringBuilder s = new StringBuilder(no);
        for (String f : fields) s.append(',').append(f);
        return String.format("<%04d%02d%02d%s,1234>", addr, code, fields.length + 1, s);
    }

    static double num(int read, int i) {
        try {
            return Double.parseDouble(params.get(read)[i]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double wave(double mid, double swing, double period) {
        return mid + swing * Math.sin((System.currentTimeMillis() - start) / 1000.0 / period);
    }

    static boolean used(int flag) {
        return params.get(29)[flag].equals("1");
    }

    // sensor-use flag index, value: a sensor switched off reports -99
    static String value(int flag, double v) {
        return used(flag) ? fmt(v) : "-99.0";
    }

    static double linear(int read, int i, double src) {
        return num(read, i) * src + num(read, i + 1);
    }

    static double gas(int read, double mV) {
        double zeroMv = num(read, 0), zero = num(read, 1), spanMv = num(read, 2), span = num(read, 3);
        return spanMv == zeroMv ? zero : zero + (mV - zeroMv) * (span - zero) / (spanMv - zeroMv);
    }

    static String[] sensors() {
        double temp = wave(22, 3, 40), humi = wave(45, 10, 55), tvocMv = wave(300, 50, 20), light = wave(400, 100, 30);
        double coMv = wave(950, 30, 10), no2Mv = wave(60, 10, 12), o3Mv = wave(1850, 30, 14), hchoMv = wave(20, 10, 16);
        double nh3Mv = wave(100, 50, 18), co2Mv = wave(600, 80, 25), db = wave(40, 8, 3), motion = wave(50, 50, 7);
        double d01 = wave(5, 2, 9), d25 = wave(15, 5, 11), d10 = wave(25, 8, 13);
        String detect = used(11) ? (motion > num(7, 0) ? "1" : "0") : "-99";
        return new String[] {
            value(2, linear(42, 0, tvocMv)), value(3, linear(52, 0, light)), value(4, gas(13, coMv)),
            value(10, gas(9, no2Mv)), value(5, gas(17, o3Mv)), value(12, gas(21, hchoMv)), value(11, motion),
            value(0, linear(34, 0, temp)), value(1, linear(34, 2, humi)), value(6, linear(38, 0, co2Mv)),
            value(7, linear(3, 0, db)), value(7, db), value(8, linear(50, 2, d25)), value(9, linear(50, 4, d10)),
            fmt(no2Mv), fmt(coMv), fmt(o3Mv), fmt(hchoMv), detect, used(14) ? "1" : "0", "0.9-standin",
            fmt(temp), fmt(humi), value(16, linear(50, 0, d01)), fmt(co2Mv), fmt(tvocMv),
            value(15, gas(46, nh3Mv)), fmt(nh3Mv), fmt(d01), fmt(d25), fmt(d10), fmt(light),
            used(13) ? "192.168.0.77" : "0.0.0.0", used(13) ? String.valueOf((int) wave(-60, 5, 6)) : "0"};
    }

    static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String status() {
        return String.format(Locale.ROOT, "up %d s temp %.1f C", (System.currentTimeMillis() - start) / 1000,
                linear(34, 0, wave(22, 3, 40)));
    }
}
