package ma.emploispublic.mobile.console;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app under Robolectric, its host here, with a console that plays the device: one
 * command a line on standard input (see ConsoleSession and the README). Not a test.
 */
public final class Console {

    private Console() {
    }

    public static void main(String[] args) {
        // Retrofit then hands its answers to the main thread, as on a device
        System.setProperty("java.vm.name", "Dalvik");
        Result result = new JUnitCore().run(ConsoleSession.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
