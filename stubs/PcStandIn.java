/*
 * PcStandIn: a plain stand-in for the PC-side LED service that the phone app talks to.
 * It is NOT the real PC service; it only answers the way shared/protocol.md says, so that
 * every screen of the app can run against something real over the network.
 *
 * Run:  java stubs/PcStandIn.java NAME TYPE      (TYPE is Normal, MCU, B909 or B912)
 * Usually started by stubs/pc-net.sh inside its own network namespace.
 *
 * Network:
 *   UDP 8060  a datagram whose first line is 1 gets "17\nNAME\nTYPE\n" back, sent to the
 *             sender's address, port 8060. Anything else is printed and ignored.
 *   TCP 8040  one thread per connection; each message is nine lines. Replies are twelve lines:
 *             command, name, type, LEDs on, pin, paired, colours, LEDMode number, select-all,
 *             bar index, static, selected slot. Only 4, 16 and 7 get a reply. Every reply
 *             carries the whole state; field 4 is the pin in a 20, else "@FF"; field 5 says
 *             whether the phone named in its last message is paired. A 4 from an unpaired phone
 *             always makes a new pin. Colours, bar index (0..100), select-all and slot that do not
 *             fit this TYPE (e.g. a wrong number of colours) leave the state as it was.
 *
 * Console (stdin), one command a line:
 *   1234            a line of digits answers a waiting pairing: if it matches a waiting pin that
 *                   pairing gets 22 "true", otherwise the oldest waiting pairing gets 22 "false"
 *   39              sends 39 (asks the phone for its effect) to every connected phone
 *   49              sends 49 (ends the remote session) to every connected phone
 *   static true     sets reply field 10 to "true"  (B909/B912 then show ServerSettingStaticText)
 *   static false    sets reply field 10 to "false" (the app may open its colour page)
 *
 * Output, one line each, flushed at once (fields joined by |):
 *   LISTENING udp=8060 tcp=8040 name=NAME type=TYPE
 *   UDP GOT <cmd> <fields 1..> from <ip>
 *   UDP SENT 17 <name>|<type> to <ip>:8060
 *   CONNECTED <ip>                      CLOSED <ip>
 *   GOT <cmd> <fields 1..8>             a TCP message from a phone
 *   STATE on=true mode=Color colors=#FF0000,#00FF00 index=0 selectAll=false slot=1 static=false
 *         colorPage=closed answers=0 paired=[phone1,phone2]
 *   SENT <cmd> <fields 1..11> to <ip>   a reply or a console-initiated 39/49
 *   SKIP 16 pairing waits for <phone>   16 is not answered while a pairing waits there
 *   PIN <pin> for <phone>               a pairing waits for this pin on the console
 *   NO PIN WAITING | NO PHONE | CONSOLE ? <line>
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class PcStandIn {
    static final int UDP_PORT = 8060;
    static final int TCP_PORT = 8040;
    static final String UNUSED = "@FF";
    static final Pattern COLOR = Pattern.compile("#[0-9A-Fa-f]{6}");

    /** LEDCmdType numbers (what the phone sends in field 4), from RemoteLED/Message.java. */
    static final String[] CMD_TYPES = {"None", "Color", "Audio", "Breath", "GradientColor", "CPUTemp",
            "Random", "Rainbow", "RGB_Meteor_shower", "RGB_light", "S3ModeEbable", "S3ModeDisable",
            "LEDBarTurnOff", "RGB_Marquee", "DynamicColorSetting", "LEDRemoteOn", "LEDRemoteOff",
            "WaterDrop", "AudioPop", "AudioRap", "AudioJazz", "AudioPlay", "AudioMovie", "Flashing",
            "DoubleFlashing", "UserDefine"};
    /** LEDMode numbers (what the PC answers in field 7), from RemoteLED/Message.java. */
    static final List<String> MODES = List.of("None", "Color", "Audio", "Breath", "GradientColor",
            "CPUTemp", "Random", "Rainbow", "RGB_Meteor_shower", "RGB_light", "RGB_Marquee",
            "WaterDrop", "AudioPop", "AudioRap", "AudioJazz", "AudioPlay", "AudioMovie", "Flashing",
            "DoubleFlashing", "UserDefine");
    static final Map<String, Integer> COLOR_COUNT = Map.of("Normal", 1, "MCU", 6, "B909", 5, "B912", 7);
    static final String[] START_COLORS = {"#FF0000", "#00FF00", "#0000FF", "#FFFF00", "#00FFFF",
            "#FF00FF", "#FFFFFF"};

    /** A phone connection; pairingPin is set while a pairing waits on it. */
    static class Conn {
        final Socket socket;
        final OutputStream out;
        final String ip;
        String phone = UNUSED;
        String pairingPin;
        long pairingSince;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.ip = socket.getInetAddress().getHostAddress();
        }
    }

    final String name;
    final String type;
    final SecureRandom random = new SecureRandom();
    final List<Conn> conns = new ArrayList<>();
    final Set<String> paired = new LinkedHashSet<>();
    // The PC's LED state. All of it is guarded by "this".
    boolean on = true;
    String mode = "Color";
    List<String> colors;
    int index = 0;
    boolean selectAll = false;
    String slot = "1";
    boolean staticHeld = false;
    boolean colorPage = false;
    int answers = 0;

    PcStandIn(String name, String type) {
        this.name = name;
        this.type = type;
        this.colors = new ArrayList<>(Arrays.asList(START_COLORS).subList(0, COLOR_COUNT.get(type)));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2 || !COLOR_COUNT.containsKey(args[1]) || args[0].isEmpty()) {
            System.err.println("usage: java PcStandIn.java NAME Normal|MCU|B909|B912");
            System.exit(2);
        }
        PcStandIn pc = new PcStandIn(args[0], args[1]);
        DatagramSocket udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.setBroadcast(true);
        udp.bind(new InetSocketAddress(UDP_PORT));
        ServerSocket tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(TCP_PORT));
        start(() -> pc.serveUdp(udp));
        start(() -> pc.acceptTcp(tcp));
        print("LISTENING udp=" + UDP_PORT + " tcp=" + TCP_PORT + " name=" + pc.name + " type=" + pc.type);
        pc.readConsole();
    }

    interface Body { void run() throws Exception; }

    static void start(Body body) {
        Thread t = new Thread(() -> {
            try { body.run(); } catch (Exception e) { print("ERROR " + e); }
        });
        t.setDaemon(true);
        t.start();
    }

    static synchronized void print(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ---- UDP discovery ----

    void serveUdp(DatagramSocket udp) throws IOException {
        byte[] buf = new byte[1024];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            udp.receive(p);
            String[] f = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).split("\n", -1);
            InetAddress from = p.getAddress();
            print("UDP GOT " + f[0] + " " + String.join("|", Arrays.asList(f).subList(1, f.length))
                    + " from " + from.getHostAddress());
            if (f[0].trim().equals("1")) {
                byte[] reply = ("17\n" + name + "\n" + type + "\n").getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, from, UDP_PORT));
                print("UDP SENT 17 " + name + "|" + type + " to " + from.getHostAddress() + ":" + UDP_PORT);
            }
        }
    }

    // ---- TCP session ----

    void acceptTcp(ServerSocket tcp) throws IOException {
        while (true) {
            Socket s = tcp.accept();
            Conn c = new Conn(s);
            synchronized (this) { conns.add(c); }
            print("CONNECTED " + c.ip);
            start(() -> serve(c));
        }
    }

    void serve(Conn c) {
        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8))) {
            String[] msg = new String[9];
            int n = 0;
            String line;
            while ((line = in.readLine()) != null) {
                msg[n++] = line;
                if (n == 9) {
                    handle(c, msg.clone());
                    n = 0;
                }
            }
        } catch (IOException e) {
            // the phone went away
        } finally {
            synchronized (this) { conns.remove(c); }
            try { c.socket.close(); } catch (IOException e) { }
            print("CLOSED " + c.ip);
        }
    }

    synchronized void handle(Conn c, String[] f) {
        print("GOT " + f[0] + " " + String.join("|", Arrays.asList(f).subList(1, 9)));
        if (!f[1].equals(UNUSED)) c.phone = f[1];
        int cmd;
        try { cmd = Integer.parseInt(f[0].trim()); } catch (NumberFormatException e) { cmd = -1; }
        String reply = null;
        switch (cmd) {
            case 4:
                if (paired.contains(c.phone)) {
                    c.pairingPin = null;
                    reply = "21";
                } else {
                    c.pairingPin = String.format("%04d", random.nextInt(10000));
                    c.pairingSince = System.nanoTime();
                    print("PIN " + c.pairingPin + " for " + c.phone);
                    reply = "20";
                }
                break;
            case 16:
                if (c.pairingPin != null) print("SKIP 16 pairing waits for " + c.phone);
                else reply = "48";
                break;
            case 7:
                reply = "25";
                break;
            case 32:
                setMode(f[4]);
                break;
            case 37: case 38:
                mode = "Color";
                break;
            case 5:
                colorPage = true;
                break;
            case 6:
                colorPage = false;
                break;
            case 8:
                setColors(f[5]);
                setIndex(f[6]);
                if (f[7].equals("true") || f[7].equals("false")) selectAll = Boolean.parseBoolean(f[7]);
                if (f[8].matches("[1-9]") && Integer.parseInt(f[8]) <= colors.size()) slot = f[8];
                break;
            case 9:
                setColors(f[5]);
                setIndex(f[6]);
                break;
            case 40:
                answers++;
                break;
            default:
                break;
        }
        printState();
        if (reply != null) send(c, reply, reply.equals("20") ? c.pairingPin : UNUSED);
    }

    /** Field 4 is a LEDCmdType number: map it by name to the LEDMode the PC keeps. */
    void setMode(String field) {
        int n;
        try { n = Integer.parseInt(field.trim()); } catch (NumberFormatException e) { return; }
        if (n < 0 || n >= CMD_TYPES.length) return;
        String cmdName = CMD_TYPES[n];
        if (cmdName.equals("LEDBarTurnOff")) {
            on = false;
        } else if (MODES.contains(cmdName) && !cmdName.equals("None")) {
            on = true;
            mode = cmdName;
        }
    }

    /** Keeps "#RRGGBB,#RRGGBB," (trailing comma optional) if it holds this type's number of colours. */
    void setColors(String field) {
        List<String> list = new ArrayList<>();
        for (String s : field.split(",")) if (!s.isBlank()) list.add(s.trim().toUpperCase());
        if (list.size() == colors.size() && list.stream().allMatch(s -> COLOR.matcher(s).matches()))
            colors = list;
    }

    void setIndex(String field) {
        try {
            int i = Integer.parseInt(field.trim());
            if (i >= 0 && i <= 100) index = i;
        } catch (NumberFormatException e) { }
    }

    synchronized void printState() {
        print("STATE on=" + on + " mode=" + mode + " colors=" + String.join(",", colors)
                + " index=" + index + " selectAll=" + selectAll + " slot=" + slot
                + " static=" + staticHeld + " colorPage=" + (colorPage ? "open" : "closed")
                + " answers=" + answers + " paired=[" + String.join(",", paired) + "]");
    }

    /** Sends one 12-field reply carrying the whole state; pin is "@FF" unless it is a 20. */
    synchronized void send(Conn c, String cmd, String pin) {
        String[] f = {cmd, name, type, String.valueOf(on), pin, String.valueOf(paired.contains(c.phone)),
                String.join(",", colors), String.valueOf(MODES.indexOf(mode)), String.valueOf(selectAll),
                String.valueOf(index), String.valueOf(staticHeld), slot};
        try {
            c.out.write((String.join("\n", f) + "\n").getBytes(StandardCharsets.UTF_8));
            c.out.flush();
            print("SENT " + cmd + " " + String.join("|", Arrays.asList(f).subList(1, 12)) + " to " + c.ip);
        } catch (IOException e) {
            print("SEND FAILED " + cmd + " to " + c.ip + ": " + e.getMessage());
        }
    }

    // ---- console ----

    void readConsole() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            synchronized (this) {
                if (line.equals("39") || line.equals("49")) {
                    if (conns.isEmpty()) print("NO PHONE");
                    for (Conn c : conns) send(c, line, UNUSED);
                } else if (line.matches("[0-9]+")) {
                    answerPin(line);
                } else if (line.equals("static true") || line.equals("static false")) {
                    staticHeld = line.endsWith("true");
                    printState();
                } else {
                    print("CONSOLE ? " + line);
                }
            }
        }
        // stdin closed: keep serving until the process is stopped.
        synchronized (this) { while (true) { try { wait(); } catch (InterruptedException e) { return; } } }
    }

    /** A matching pin pairs its phone; otherwise the oldest waiting pairing fails. */
    void answerPin(String pin) {
        Conn target = null;
        for (Conn c : conns) {
            if (c.pairingPin == null) continue;
            if (c.pairingPin.equals(pin)) { target = c; break; }
            if (target == null || c.pairingSince < target.pairingSince) target = c;
        }
        if (target == null) { print("NO PIN WAITING"); return; }
        boolean ok = target.pairingPin.equals(pin);
        target.pairingPin = null;
        if (ok) paired.add(target.phone);
        printState();
        send(target, "22", UNUSED);
    }
}
