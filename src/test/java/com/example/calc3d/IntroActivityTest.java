/*
 * Checks the start screen under Robolectric: the launcher intent must resolve to IntroActivity,
 * its three buttons must carry their labels, and each click must start the expected activity. Each
 * test clicks a button through press, which reads the started intent back from the shadow's queue,
 * so no real activity is launched.
 */
package com.example.calc3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * JUnit makes a new instance for each test, so every test gets a freshly created and resumed
     * start screen with an empty queue of started intents.
     */
    private final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

    private Intent press(int button) {
        intro.findViewById(button).performClick();
        // Takes the next started intent off the queue. It is null when the click started nothing,
        // and the caller's chained call then fails.
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void launcherOpensStartScreenWithItsThreeButtons() {
        Context context = RuntimeEnvironment.getApplication();
        // Restricting the intent to this package limits resolution to the app's own launcher
        // entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        assertEquals(IntroActivity.class.getName(),
                context.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
        assertEquals("Calculadora", ((Button) intro.findViewById(R.id.btnCalculadora)).getText().toString());
        assertEquals("Instagram", ((Button) intro.findViewById(R.id.btnInstagram)).getText().toString());
        assertEquals("Doar", ((Button) intro.findViewById(R.id.btnDonate)).getText().toString());
    }

    @Test
    public void calculadoraOpensCalculatorAndKeepsStartScreen() {
        assertEquals(MainActivity.class.getName(), press(R.id.btnCalculadora).getComponent().getClassName());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void instagramOpensProfile() {
        Intent view = press(R.id.btnInstagram);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://instagram.com/printshop_demo", view.getDataString());
    }

    @Test
    public void donateOpensPayPal() {
        Intent view = press(R.id.btnDonate);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.paypal.com/donate?business=donations@mail.example", view.getDataString());
    }
}
