/*
 * Robolectric tests of the survey screen: triggerEvent starting SurveyActivity, the delay before
 * that, a new survey list dropping a pending trigger, answering through the screen's views, and
 * closing. Each test begins with start(), which runs the local API, inits the SDK and waits until
 * both surveys from surveys.json are loaded. Started activities are then read from the shadow
 * application.
 */
package com.talsano.surveys;

import static com.talsano.surveys.ApiStub.await;
import static com.talsano.surveys.ApiStub.drain;
import static com.talsano.surveys.ApiStub.facadeField;
import static com.talsano.surveys.ApiStub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talsano.surveys.presentation.a.SurveyDisplayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SurveyScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SurveyFacade.instance = null;
    }

    @Test
    public void eventShowsItsSurveyAfterTheDelay() throws Exception {
        try (ApiStub api = start()) {
            // An event with no survey starts nothing.
            SurveyFacade.triggerEvent("unknown");
            SurveyFacade.triggerEvent("app_opened");
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing after 300 ms, so the app_opened survey waits longer than that; startedScreen
            // then polls for up to 10 seconds.
            assertNull(shadowOf(app).getNextStartedActivity());
            Intent intent = startedScreen();
            assertEquals(SurveyActivity.class.getName(), intent.getComponent().getClassName());
            // The SDK starts the screen from the application context, which Android only allows
            // with FLAG_ACTIVITY_NEW_TASK.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertEquals("welcome", SurveyFacade.instance.displayController.getSurvey().id);

            // no delay, but another survey is displayed
            SurveyFacade.triggerEvent("purchase_done");
            Thread.sleep(200);
            drain();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void newSurveyListDropsThePendingTrigger() throws Exception {
        try (ApiStub api = start()) {
            SurveyFacade.triggerEvent("app_opened");
            // Loading a new survey list drops the pending app_opened trigger; the 1500 ms sleep
            // outlasts its delay and still nothing starts.
            SurveyFacade.initialize(app, false);
            api.await("GET /surveys", 2);
            drain();
            Thread.sleep(1500);
            drain();
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void screenSavesAnswersUntilTheLastQuestion() throws Exception {
        try (ApiStub api = start()) {
            SurveyFacade.triggerEvent("app_opened");
            // Builds the activity from the intent the SDK started; setup runs create, start and
            // resume.
            ActivityController<SurveyActivity> screen = Robolectric.buildActivity(SurveyActivity.class, startedScreen()).setup();
            // Children of the layout: 0 the survey name, 1 the question, 2 the answers group, 3
            // the close control.
            ViewGroup layout = layout(screen);
            TextView name = (TextView) layout.getChildAt(0);
            assertEquals("How do you like the app?", name.getText().toString());
            assertEquals(0xFF3F51B5, name.getCurrentTextColor());
            assertEquals("Is the app easy to use?", text(layout, 1));
            ViewGroup answers = (ViewGroup) layout.getChildAt(2);
            assertEquals("Yes", ((TextView) answers.getChildAt(0)).getText().toString());
            assertEquals(2, answers.getChildCount());

            // Answering the first question sends it at once and rebuilds the same answers group
            // for the next question, which has three answers.
            answers.getChildAt(0).performClick();
            assertTrue(api.await("POST /answers", 1).contains("\"hQz\":11"));
            assertEquals("Would you recommend it?", text(layout, 1));
            assertEquals(3, answers.getChildCount());
            assertFalse(screen.get().isFinishing());

            // Answering the last question finishes the screen.
            answers.getChildAt(1).performClick();
            assertTrue(screen.get().isFinishing());
            String sent = api.await("POST /answers", 2);
            assertTrue(sent, sent.contains("\"hQz\":12") && sent.contains("\"content\":\"Maybe\""));
            api.await("POST /seen", 1);

            SurveyDisplayController controller = SurveyFacade.instance.displayController;
            assertTrue(controller.isDisplaying());
            // The controller counts the survey as displayed until the activity is destroyed.
            screen.pause().stop().destroy();
            assertFalse(controller.isDisplaying());
        }
    }

    @Test
    public void closeEndsTheScreenAndAShownSurveyIsNotTriggeredAgain() throws Exception {
        try (ApiStub api = start()) {
            SurveyFacade.triggerEvent("purchase_done");
            ActivityController<SurveyActivity> screen = Robolectric.buildActivity(SurveyActivity.class, startedScreen()).setup();
            // Child 3 closes the screen and sends the closed status for checkout.
            layout(screen).getChildAt(3).performClick();
            assertTrue(screen.get().isFinishing());
            String sent = api.await("POST /closed", 1);
            assertTrue(sent, sent.contains("\"hQz\":21") && sent.contains("\"hQD\":\"checkout\""));
            screen.pause().stop().destroy();

            // After reloading, checkout is not started again because it was already shown, while
            // app_opened still starts welcome.
            SurveyFacade.initialize(app, false);
            api.await("GET /surveys", 2);
            drain();
            SurveyFacade.triggerEvent("purchase_done");
            drain();
            assertNull(shadowOf(app).getNextStartedActivity());
            SurveyFacade.triggerEvent("app_opened");
            assertNotNull(startedScreen());
        }
    }

    // the SDK started on the stand-in, with its surveys loaded and their triggers made
    private ApiStub start() throws Exception {
        ApiStub api = new ApiStub();
        SurveyFacade.init(app);
        SurveyRepository repository = facadeField("repository");
        await(repository.getSurveys(), surveys -> surveys.size() == 2);
        drain();
        return api;
    }

    private Intent startedScreen() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps the one that
        // ended the wait.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static ViewGroup layout(ActivityController<SurveyActivity> screen) {
        // The first child of the content view is the screen's root layout.
        return (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static String text(ViewGroup layout, int index) {
        return ((TextView) layout.getChildAt(index)).getText().toString();
    }
}
