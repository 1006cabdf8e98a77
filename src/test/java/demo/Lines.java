package demo;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Lines that the program or the stand-in server printed, for a test to count and wait on. */
public class Lines {
    private final List<String> lines = new ArrayList<>();

    /** Tees System.out into a new Lines, so that the engine stand-in's "[JS]" lines can be read. */
    public static Lines stdout() {
        final Lines lines = new Lines();
        final PrintStream original = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                original.write(b);
                if (b == '\n') {
                    lines.add(new String(line.toByteArray(), StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true));
        return lines;
    }

    public synchronized void add(String line) {
        lines.add(line);
        notifyAll();
    }

    public synchronized int count(String fragment) {
        int count = 0;
        for (String line : lines) {
            if (line.contains(fragment)) {
                count++;
            }
        }
        return count;
    }

    /** The times-th line that holds the fragment, waiting up to 20 s for it. */
    public synchronized String await(String fragment, int times) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (count(fragment) < times) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("fewer than " + times + " lines hold " + fragment + ": " + lines);
            }
            wait(left);
        }
        int seen = 0;
        for (String line : lines) {
            if (line.contains(fragment) && ++seen == times) {
                return line;
            }
        }
        throw new IllegalStateException();
    }
}
