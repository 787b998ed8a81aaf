/*
 * Checks under Robolectric that each screen's navigation buttons start the expected activity. Each
 * screen is built fresh with setup(), and assertOpens clicks one view and compares the class of
 * the next started intent's component with the target class.
 */
package com.example.irtemperature;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The buttons that move between the screens. */
public class NavigationTest extends AppTestCase {

    /**
     * getNextStartedActivity returns started intents in order and drops each one it returns. If
     * the click starts nothing, it returns null and the chained call throws rather than failing
     * the assertion.
     */
    private static void assertOpens(Activity from, int button, Class<?> to) {
        from.findViewById(button).performClick();
        assertEquals(to.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachScreensButtonsOpenTheirScreens() {
        assertOpens(Robolectric.buildActivity(FullscreenActivity.class).setup().get(),
                R.id.btn_user_measure, SearchActivity.class);
        // One records screen serves two clicks. Each click's intent is consumed by its own check,
        // so the second check sees only the add button's intent.
        SearchActivity records = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertOpens(records, R.id.tv_search_back, FullscreenActivity.class);
        assertOpens(records, R.id.tv_search_add, AddUserActivity.class);
        assertOpens(Robolectric.buildActivity(AddUserActivity.class).setup().get(),
                R.id.tv_adduser_back, SearchActivity.class);
        assertOpens(Robolectric.buildActivity(UserActivity.class).setup().get(),
                R.id.tv_user_back, SearchActivity.class);
    }
}
