package com.example.msiacb3.remotemysticlight;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Test helper: one PC stand-in (stubs/PcStandIn.java) in its own network namespace, started by
 * stubs/pc-net.sh. Its output is collected line by line; its stdin is the PC console. Needs root.
 * Only start() blocks; everything else returns at once, so tests can idle the main looper while
 * they poll saw(...).
 */
public final class PcHost implements AutoCloseable {
    private final String addr;
    private final Process process;
    private final OutputStream console;
    private final List<String> lines = new CopyOnWriteArrayList<>();

    private PcHost(String addr, Process process) {
        this.addr = addr;
        this.process = process;
        this.console = process.getOutputStream();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                lines.add("PcHost: output closed: " + e.getMessage());
            }
        }, "PcHost " + addr);
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the PC at addr (e.g. "10.77.0.11") and waits up to 20 s until it listens. */
    public static PcHost start(String addr, String name, String type) throws IOException {
        Process p = new ProcessBuilder("bash", "stubs/pc-net.sh", "run", addr, name, type)
                .redirectErrorStream(true).start();
        PcHost pc = new PcHost(addr, p);
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!pc.saw("^LISTENING .*")) {
            if (!p.isAlive() || System.nanoTime() > deadline) {
                pc.close();
                throw new IllegalStateException("PC stand-in " + addr + " did not start: " + pc.lines);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                pc.close();
                throw new IllegalStateException("interrupted while starting " + addr);
            }
        }
        return pc;
    }

    /** Types one line at the PC console: a pin, "39", "49", "static true" or "static false". */
    public void console(String line) throws IOException {
        console.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        console.flush();
    }

    /** Whether any output line so far contains a match of regex (anchor with ^ and $). */
    public boolean saw(String regex) {
        return last(regex) != null;
    }

    /** The last output line that contains a match of regex, or null. */
    public String last(String regex) {
        Pattern p = Pattern.compile(regex);
        String found = null;
        for (String line : lines) if (p.matcher(line).find()) found = line;
        return found;
    }

    /** A copy of all output lines so far. */
    public List<String> lines() {
        return new ArrayList<>(lines);
    }

    /** The PC drops off the Wi-Fi: it runs on and the phone's connection stays open, but nothing reaches it. */
    public void dropOffWifi() throws IOException, InterruptedException {
        Process p = new ProcessBuilder("bash", "stubs/pc-net.sh", "down", addr).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("could not take PC stand-in " + addr + " off the Wi-Fi");
    }

    /** Stops the stand-in and removes its namespace. */
    @Override
    public void close() {
        process.descendants().forEach(ProcessHandle::destroy);
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.descendants().forEach(ProcessHandle::destroyForcibly);
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
            new ProcessBuilder("bash", "stubs/pc-net.sh", "stop", addr).redirectErrorStream(true)
                    .redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor(10, TimeUnit.SECONDS);
        } catch (InterruptedException | IOException e) {
            if (e instanceof InterruptedException) Thread.currentThread().interrupt();
            throw new IllegalStateException("could not stop PC stand-in " + addr, e);
        }
    }
}
