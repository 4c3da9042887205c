package com.galnotra.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts the example: the wrapper calls come one a line from the arguments, or from standard input
 * when there are none, each played as soon as it is read, and each native callback is printed as a
 * line. Android is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLLHSDKWrapper.class, ShadowAppsFlyerLib.class, ShadowWechatApp.class}, instrumentedPackages = {"com.galnotra.sdk.ue4", "com.tencent.mm.opensdk"})
public class Example {
    public static void main(String[] args) throws Exception {
        // The run happens inside Robolectric's own class loader, which a system property reaches.
        if (args.length > 0) System.setProperty("example.calls", String.join("\n", args));
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // The lines, ending with the empty one: the arguments', or standard input's as it is read.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String calls = System.getProperty("example.calls");
        if (calls != null) {
            for (String line : calls.split("\n")) if (!line.isBlank()) lines.add(line);
            lines.add("");
        } else {
            Thread reader = new Thread(() -> {
                try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                    for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) lines.add(line);
                } catch (IOException ignored) {
                } finally {
                    lines.add("");
                }
            });
            reader.setDaemon(true);
            reader.start();
        }
        try (Game game = new Game()) {
            for (String line; ; ) {
                // While the player has not typed the next line, the callbacks still arrive.
                while ((line = lines.poll(100, TimeUnit.MILLISECONDS)) == null) game.settle(20);
                if (line.isEmpty()) break;
                System.out.println("> " + line);
                game.call(line);
                game.settle(500);
            }
        }
    }
}
