package com.galnotra.example;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the example: the wrapper calls come one a line from the arguments, or from standard input
 * when there are none, and each native callback is printed as a line. Android is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLLHSDKWrapper.class, ShadowAppsFlyerLib.class, ShadowWechatApp.class}, instrumentedPackages = {"com.galnotra.sdk.ue4", "com.tencent.mm.opensdk"})
public class Example {
    public static void main(String[] args) throws Exception {
        List<String> lines = new ArrayList<>(List.of(args));
        if (lines.isEmpty()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) if (!line.isBlank()) lines.add(line);
        }
        // The run happens inside Robolectric's own class loader, which a system property reaches.
        System.setProperty("example.calls", String.join("\n", lines));
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        try (Game game = new Game()) {
            for (String line : System.getProperty("example.calls", "").split("\n")) {
                if (line.isBlank()) continue;
                System.out.println("> " + line);
                game.call(line);
                game.settle(500);
            }
        }
    }
}
