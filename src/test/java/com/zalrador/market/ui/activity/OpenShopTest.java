/*
 * Walks the three open-shop steps. Each step's next button must start the following step, whose
 * own indicator radio button is checked.
 */
package com.zalrador.market.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;

import com.zalrador.market.MarketTestBase;
import com.zalrador.market.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J42: the open-shop steps; nothing in the app starts the first, so the test does. */
public class OpenShopTest extends MarketTestBase {

    @Test
    public void nextMovesThroughTheThreeSteps() {
        Activity first = Robolectric.buildActivity(OpenShopFirstActivity.class).setup().get();
        assertTrue(((RadioButton) first.findViewById(R.id.rbFirst)).isChecked());
        Activity second = next(first, OpenShopSecondActivity.class);
        assertTrue(((RadioButton) second.findViewById(R.id.rbSecond)).isChecked());
        Activity third = next(second, OpenShopThirdActivity.class);
        assertTrue(((RadioButton) third.findViewById(R.id.rbThird)).isChecked());
    }

    /**
     * Clicks next and checks that the started intent names the expected class. It then builds that
     * class from the intent, so the intent's extras reach the step, and returns it for the next
     * call.
     */
    private static <T extends Activity> T next(Activity step, Class<T> nextStep) {
        step.findViewById(R.id.tvNext).performClick();
        Intent intent = shadowOf(step).getNextStartedActivity();
        assertEquals(nextStep.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(nextStep, intent).setup().get();
    }
}
