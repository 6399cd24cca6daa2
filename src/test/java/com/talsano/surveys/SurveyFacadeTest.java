/*
 * Robolectric tests of the SurveyFacade entry points against the local API server: init and
 * initialize, updateSurveys, markSurveySeen, reset, and sending stored statuses once connectivity
 * returns, plus the status store across SDK versions. setUp clears the static
 * SurveyFacade.instance so each test starts uninitialized. Tests build ApiStub before init so the
 * API URL is in place, and read the facade's private repository and coordinator by reflection to
 * check what was stored.
 */
package com.talsano.surveys;

import static com.talsano.surveys.ApiStub.await;
import static com.talsano.surveys.ApiStub.drain;
import static com.talsano.surveys.ApiStub.facadeField;
import static com.talsano.surveys.ApiStub.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.talsano.surveys.c.Question;
import com.talsano.surveys.d.AsyncExecutor;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyAnswer;
import com.talsano.surveys.infrastructure.b.AnswerRequest;
import com.talsano.surveys.presentation.a.SurveyDisplayController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SurveyFacadeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The instance is static and outlives a test in the same JVM; without clearing it, init
        // would reuse the earlier test's facade.
        SurveyFacade.instance = null;
    }

    @Test
    public void callsBeforeInitThrow() {
        // No API is started here since every call must fail before doing any work.
        assertThrows(IllegalStateException.class, () -> SurveyFacade.updateSurveys(Collections.emptyList()));
        assertThrows(IllegalStateException.class, () -> SurveyFacade.markSurveySeen("welcome"));
        assertThrows(IllegalStateException.class, () -> SurveyFacade.triggerEvent("app_opened"));
        assertThrows(IllegalStateException.class, SurveyFacade::reset);
    }

    @Test
    public void initLoadsAndStoresTheSurveys() throws Exception {
        try (ApiStub api = new ApiStub()) {
            SurveyFacade.init(app);
            api.await("POST /installed", 1);
            SurveyFacade first = SurveyFacade.instance;
            // A second initialize keeps the same instance but loads the surveys again, hence the
            // second GET /surveys awaited next.
            SurveyFacade.initialize(app, true);
            assertSame(first, SurveyFacade.instance);
            api.await("GET /surveys", 2);
            // Lets the second response be handled before counting installed events.
            drain();
            // the API asks for the installed event only until it came
            assertEquals(1, api.count("POST /installed"));

            // Reads through a new DependencyFactory rather than the facade's repository, so the
            // surveys must have been stored.
            List<Survey> stored = await(new DependencyFactory(app, false).getRepository().getSurveys(),
                    surveys -> !surveys.isEmpty());
            // Order, names and the values below come from stubs/surveys.json.
            assertEquals("[Survey{id=welcome, name=How do you like the app?}, Survey{id=checkout, name=Your purchase}]",
                    stored.toString());
            assertEquals(0xFF3F51B5, stored.get(0).color.toArgb());
            assertEquals("Maybe", stored.get(0).questions.get(1).answers.get(1).content);
        }
    }

    @Test
    public void questionValuesGoWithTheNextAnswer() throws Exception {
        try (ApiStub api = new ApiStub()) {
            SurveyFacade.init(app);
            // Question values set before any answer: the next answers request carries both, the
            // null one as JSON null.
            SurveyFacade.updateSurveys(Arrays.asList(question("plan", "pro"), question("nickname", null)));
            answer(welcome(), 11L);

            String sent = api.await("POST /answers", 1);
            assertTrue(sent, sent.contains("\"plan\":\"pro\"") && sent.contains("\"nickname\":null"));
            SurveyRepository repository = facadeField("repository");
            assertEquals(2, repository.getQuestions().size());
            // the attributes are stored as sent, without their null values
            waitFor(() -> repository.getAttributes().equals(Collections.singletonMap("plan", "pro")));
        }
    }

    @Test
    public void markSurveySeenEmitsTheSeenIds() throws Exception {
        try (ApiStub api = new ApiStub()) {
            SurveyFacade.init(app);
            SurveyFacade.markSurveySeen("welcome");
            SurveyFacade.markSurveySeen("checkout");
            SurveyCoordinator coordinator = facadeField("coordinator");
            // The check accepts any emitted set, so the assertion sees the value held when the
            // wait ends.
            assertEquals(new HashSet<>(Arrays.asList("welcome", "checkout")),
                    await(coordinator.getSeenSurveysObservable(), ids -> true));
        }
    }

    @Test
    public void resetClearsTheStoresAndLoadsAgain() throws Exception {
        try (ApiStub api = new ApiStub()) {
            // Offline, the answer is not sent and stays in the answers store, giving reset
            // something to clear.
            offline();
            SurveyFacade.init(app);
            SurveyFacade.updateSurveys(Collections.singletonList(question("plan", "pro")));
            answer(welcome(), 11L);
            SurveyRepository repository = facadeField("repository");
            await(repository.getAnswersSource(), answers -> answers.size() == 1);
            drain();

            // reset empties questions, closed surveys and answers, and requests the surveys again:
            // the second GET after init's.
            SurveyFacade.reset();
            assertTrue(repository.getQuestions().isEmpty());
            assertTrue(repository.getClosedSurveys().isEmpty());
            await(repository.getAnswersSource(), Set::isEmpty);
            api.await("GET /surveys", 2);
            await(repository.getSurveys(), surveys -> surveys.size() == 2);
        }
    }

    @Test
    public void statusesAreStoredUntilAnotherSdkVersion() throws Exception {
        // No API here: statuses go straight through the status writer, and a second factory reads
        // them back.
        Survey survey = new Survey();
        survey.id = "welcome";
        SurveyAnswer yes = new SurveyAnswer();
        yes.id = 111L;
        SurveyStatusWriter writer = new DependencyFactory(app, false).getStatusWriter();
        writer.saveSeenStatus(survey);
        writer.saveAnswer(Collections.singletonList(yes), 11L, survey);
        writer.saveClosedStatus("welcome", 12L);
        // Lets the writes queued on the background thread finish before another factory reads the
        // store.
        drain();

        SurveyRepository stored = new DependencyFactory(app, false).getRepository();
        assertEquals(Collections.singleton("welcome"), await(stored.getSeenSurveysSource(), ids -> true));
        assertEquals(Collections.singleton("welcome"), await(stored.getClosedSurveysSource(), ids -> true));
        assertEquals(Collections.singleton("welcome"), stored.getClosedSurveys());
        AnswerRequest answer = await(stored.getAnswersSource(), answers -> true).iterator().next();
        assertEquals(Long.valueOf(111), answer.hQC.get(0).id);
        AnswerRequest closed = await(stored.getClosedAnswersSource(), answers -> true).iterator().next();
        assertEquals("welcome", closed.hQD);
        assertEquals(Long.valueOf(12), closed.hQz);

        // Writes another sdkVersion, JSON-quoted, into the "Talsano" preferences; commit is
        // synchronous, so the next factory sees it and starts with empty stores.
        app.getSharedPreferences("Talsano", Context.MODE_PRIVATE).edit().putString("sdkVersion", "\"0.9\"").commit();
        SurveyRepository wiped = new DependencyFactory(app, false).getRepository();
        assertTrue(await(wiped.getSeenSurveysSource(), ids -> true).isEmpty());
        assertTrue(await(wiped.getAnswersSource(), answers -> true).isEmpty());
        assertTrue(await(wiped.getClosedAnswersSource(), answers -> true).isEmpty());
        assertTrue(wiped.getClosedSurveys().isEmpty());
    }

    @Test
    public void syncSendsWhatWaitsOnceOnline() throws Exception {
        try (ApiStub api = new ApiStub()) {
            // Keeps the active network so it can be restored later.
            NetworkInfo network = offline();
            SurveyFacade.init(app);
            Survey welcome = welcome();
            answer(welcome, 11L);
            SurveyFacade.instance.displayController.saveClosed(12L);
            drain();
            // While offline the seen, answer and closed statuses are only stored, so nothing
            // reached the API.
            assertEquals(0, api.count("POST /seen") + api.count("POST /answers") + api.count("POST /closed"));

            // two connectivity changes before the background thread gets to the first
            CountDownLatch busy = new CountDownLatch(1);
            // Blocks the background thread so both broadcasts arrive before it handles the first;
            // the single answers and closed requests counted below show the two triggers do not
            // send twice.
            AsyncExecutor.execute((Callable<Void>) () -> {
                busy.await();
                return null;
            }).subscribe(null);
            shadowOf(connectivity()).setActiveNetworkInfo(network);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Delivers the broadcasts to the SDK's receiver on the main looper before the
            // background thread is released.
            shadowOf(Looper.getMainLooper()).idle();
            busy.countDown();
            assertEquals("POST /seen {\"surveyId\":\"welcome\"}", api.await("POST /seen", 1));
            api.await("POST /answers", 1);
            api.await("POST /closed", 1);
            SurveyRepository repository = facadeField("repository");
            // Each store empties once its request has been answered.
            await(repository.getSeenSurveysSource(), Set::isEmpty);
            await(repository.getAnswersSource(), Set::isEmpty);
            await(repository.getClosedAnswersSource(), Set::isEmpty);
            drain();
            assertEquals(1, api.count("POST /answers"));
            assertEquals(1, api.count("POST /closed"));

            // the visitor id that the API gave goes with the next answer
            Long visitorId = repository.getVisitorId();
            answer(welcome, 11L);
            String sent = api.await("POST /answers", 2);
            assertTrue(sent, sent.contains("\"visitorId\":" + visitorId));
            // a sync manager built before the other parts still gets them
            new DependencyFactory(app, false).getSyncManager().init();
        }
    }

    /**
     * The first stored survey, welcome from surveys.json; needs init to have run.
     */
    private Survey welcome() throws Exception {
        SurveyRepository repository = facadeField("repository");
        return await(repository.getSurveys(), surveys -> !surveys.isEmpty()).get(0);
    }

    // shows the survey, which saves its seen status, and answers its question with its first answer
    private static void answer(Survey survey, Long questionId) {
        SurveyDisplayController controller = SurveyFacade.instance.displayController;
        controller.show(survey);
        // subList(0, 1) sends just the first answer of the first question.
        controller.saveAnswer(survey.questions.get(0).answers.subList(0, 1), questionId);
    }

    private static Question question(String name, String value) {
        Question question = new Question();
        question.name = name;
        question.value = value;
        return question;
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo offline() {
        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // A null active network is how the shadow ConnectivityManager reports being offline.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        return network;
    }
}
