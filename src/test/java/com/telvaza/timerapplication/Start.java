/*
 * Launches the app outside any test suite: main() runs Start under a RobolectricTestRunner whose
 * only method is launch(), prints each failure's trace, and exits with the result. launch() lets
 * the splash hand off, builds MainActivity from the intent that the splash sent, and prints its
 * title and buttons.
 */
package com.telvaza.timerapplication;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.TestClass;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.SandboxTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * Starts the app under Robolectric, its host here: SplashScreenActivity runs and hands off by
 * itself, then MainActivity starts from the intent that the splash sent, and what shows is
 * printed. Not a test: run it with `mvn -q test-compile exec:exec`.
 */
public class Start {

    /**
     * The home buttons, printed in this order.
     */
    private static final int[] BUTTONS = {R.id.button_apple, R.id.button_banana, R.id.button_cherry, R.id.button_setup};

    public static void main(String[] args) throws Exception {
        // Start has no @Test methods, so the runner is told to run launch() instead.
        Result result = new JUnitCore().run(new RobolectricTestRunner(Start.class) {
            @Override
            protected List<FrameworkMethod> computeTestMethods() {
                return launchOf(getTestClass());
            }

            // Robolectric runs each method through a helper runner over the class loaded in its
            // sandbox, and that runner works out its own method list, so it gets the same
            // override.
            @Override
            protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> sandboxed) throws InitializationError {
                return new HelperTestRunner(sandboxed) {
                    @Override
                    protected List<FrameworkMethod> computeTestMethods() {
                        return launchOf(getTestClass());
                    }
                };
            }
        });
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 when launch() passed and 1 otherwise; System.exit also ends the JVM while
        // other threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host runs launch() as the one method of this class, inside Robolectric's sandbox. */
    private static List<FrameworkMethod> launchOf(TestClass testClass) {
        try {
            // getMethod finds only public methods, so launch() must stay public and take no
            // arguments, or this throws IllegalStateException.
            return Collections.singletonList(new FrameworkMethod(testClass.getJavaClass().getMethod("launch")));
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    public void launch() throws InterruptedException {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        System.out.println("Showing: SplashScreenActivity");
        // The sleep and idle do what Screens.wait(300) does in the tests: the splash thread posts,
        // then the main looper runs what it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(splash.get()).getNextStartedActivity();
        // Prints true once the splash has finished itself after the hand-off.
        System.out.println("SplashScreenActivity finished: " + splash.get().isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Showing: " + main.getClass().getSimpleName());
        System.out.println("Title: " + main.getSupportActionBar().getTitle());
        for (int id : BUTTONS) {
            View button = main.findViewById(id);
            // Prints each button's resource entry name with its content description.
            System.out.println("Button: " + main.getResources().getResourceEntryName(id) + " (" + button.getContentDescription() + ")");
        }
    }
}
