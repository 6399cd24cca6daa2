/*
 * Builds the SDK's object graph on demand: each getter creates its object on the first call,
 * stores it in a field and returns that same instance on every later call, so one factory hands
 * out exactly one of each object. Getters call one another to build what they need first, so a
 * single request can build a whole chain; for example, getDisplayController builds the status
 * writer, which builds the repository, which builds the preference store, the survey store and the
 * shared preferences. Shared pieces such as the logger, the serializer and the preferences file
 * therefore reach every consumer as the same instance. The public getters return what the facade
 * holds, and the private ones exist only to feed those.
 */
package com.talsano.surveys;

import android.content.Context;
import android.content.SharedPreferences;

import com.squareup.moshi.Moshi;
import com.talsano.surveys.a.AndroidSystemInfo;
import com.talsano.surveys.a.DebugAwareLogger;
import com.talsano.surveys.a.InfoProvider;
import com.talsano.surveys.a.Logger;
import com.talsano.surveys.b.SeenSurveyTracker;
import com.talsano.surveys.b.TriggerManager;
import com.talsano.surveys.infrastructure.a.LocalStorage;
import com.talsano.surveys.infrastructure.a.SurveyDatabase;
import com.talsano.surveys.infrastructure.b.SurveyAnswerStore;
import com.talsano.surveys.infrastructure.b.SurveyAnswerStoreImpl;
import com.talsano.surveys.infrastructure.c.AnswerStorage;
import com.talsano.surveys.infrastructure.c.PreferenceStore;
import com.talsano.surveys.infrastructure.c.PreferenceStoreImpl;
import com.talsano.surveys.infrastructure.c.SurveyStoreImpl;
import com.talsano.surveys.infrastructure.serialization.JsonSerializer;
import com.talsano.surveys.infrastructure.serialization.ModelAdapterFactory;
import com.talsano.surveys.infrastructure.serialization.MoshiColorAdapter;
import com.talsano.surveys.infrastructure.serialization.MoshiSerializer;
import com.talsano.surveys.presentation.a.ContextHolder;
import com.talsano.surveys.presentation.a.SurveyDisplayController;
import com.talsano.surveys.presentation.a.SurveyNavigator;
import com.talsano.surveys.presentation.a.SurveyNavigatorImpl;

import java.util.Timer;

/**
 * Instances hold no state beyond the context, the debug flag and the cached objects, so two
 * factories build two separate graphs.
 */
public class DependencyFactory {

    private Context context;
    /**
     * debugMode is read only when the logger is first created, so changing it afterwards would
     * have no effect.
     */
    private boolean debugMode;
    /**
     * Every field from here down starts null and is assigned only inside its own getter, on that
     * getter's first call.
     */
    private SurveyRepository repository;
    private SurveyDisplayController displayController;
    private SurveyCoordinator coordinator;
    private SurveyLoader surveyLoader;
    private SyncManager syncManager;
    private SurveyNavigator navigator;
    private LocalStorage localStorage;
    private JsonSerializer serializer;
    private Logger logger;
    private SurveyAnswerStore answerStore;
    private SurveyDatabase database;
    private AndroidSystemInfo systemInfo;
    private InfoProvider infoProvider;
    private TriggerManager triggerManager;
    private Timer timer;
    private SeenSurveyTracker seenTracker;
    private SdkInfo sdkInfo;
    private PreferenceStore preferenceStore;
    private SharedPreferences sharedPreferences;
    private AnswerStorage surveyStore;
    private SurveyStatusWriter statusWriter;
    private Moshi moshi;

    public DependencyFactory(Context context, boolean debugMode) {
        this.context = context;
        this.debugMode = debugMode;
    }

    /**
     * Calling getStatusWriter here also creates the repository if it does not exist yet.
     */
    public SurveyDisplayController getDisplayController() {
        if (displayController == null) {
            // The ContextHolder is created inside the null check, so it is built once per factory
            // along with the controller.
            displayController = new SurveyDisplayController(new ContextHolder(this.context),
                    getStatusWriter(),
                    getLogger());
        }
        return displayController;
    }

    public SurveyRepository getRepository() {
        if (repository == null) {
            // Both stores passed here are built over the same shared preferences and serializer,
            // so the repository reads and writes one preferences file through two views.
            repository = new SurveyRepository(getPreferenceStore(), getSurveyStore(), getSdkInfo());
        }
        return repository;
    }


    public SurveyStatusWriter getStatusWriter() {
        if (statusWriter == null) {
            // Because getRepository returns the cached instance, the status writer and every other
            // consumer operate on the same repository.
            statusWriter = new SurveyStatusWriter(getRepository(), getLogger(), getInfoProvider());
        }
        return statusWriter;
    }

    public SyncManager getSyncManager() {
        if (syncManager == null) {
            // The context kept here is used later by SyncManager to register its connectivity
            // receiver and to query connectivity.
            syncManager = new SyncManager(this.context,
                    getRepository(),
                    getAnswerStore(),
                    getLogger());
        }
        return syncManager;
    }

    public SurveyCoordinator getCoordinator() {
        if (coordinator == null) {
            // Building the coordinator also builds the trigger manager, which in turn creates the
            // system info and the timer, so none of those exist until this getter runs.
            coordinator = new SurveyCoordinator(getRepository(),
                    getDisplayController(),
                    getLogger(),
                    getTriggerManager(),
                    getSeenTracker());
        }
        return coordinator;
    }

    public SurveyLoader getSurveyLoader() {
        if (surveyLoader == null) {
            surveyLoader = new SurveyLoader(getAnswerStore(), getRepository(), getLogger());
        }
        return surveyLoader;
    }

    public SurveyNavigator getNavigator() {
        if (navigator == null) {
            // The navigator has no dependencies and is the only object here built with a
            // no-argument constructor that the facade receives.
            navigator = new SurveyNavigatorImpl();
        }
        return navigator;
    }

    public LocalStorage getLocalStorage() {
        // The public getter delegates to the private creator so that the facade and getDatabase
        // share one LocalStorage instance.
        return getLocalStorageOrCreate();
    }

    private LocalStorage getLocalStorageOrCreate() {
        if (localStorage == null) {
            localStorage = new LocalStorage(context, getLogger());
        }
        return localStorage;
    }

    private SurveyAnswerStore getAnswerStore() {
        if (answerStore == null) {
            // The answer store pairs the database with the shared Moshi-based serializer.
            answerStore = new SurveyAnswerStoreImpl(getDatabase(), getSerializer());
        }
        return answerStore;
    }

    private SurveyDatabase getDatabase() {
        if (database == null) {
            // The database needs LocalStorage, which is created here if nothing has requested it
            // yet.
            database = new SurveyDatabase(context, getLocalStorageOrCreate(), getLogger());
        }
        return database;
    }

    private PreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            preferenceStore = new PreferenceStoreImpl(getSharedPreferences(), getSerializer(), getLogger());
        }
        return preferenceStore;
    }

    /**
     * One private preferences file named "Talsano" backs both the preference store and the
     * survey store, so both read and write the same keys space.
     */
    private SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences("Talsano", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    private JsonSerializer getSerializer() {
        if (serializer == null) {
            // A single MoshiSerializer wraps the cached Moshi, so the answer store, the preference
            // store and the survey store all serialize the same way.
            serializer = new MoshiSerializer(getMoshi());
        }
        return serializer;
    }

    private Moshi getMoshi() {
        if (moshi == null) {
            // Moshi consults the added factory and adapter before its built-in adapters, so these
            // two govern how model classes and colour values are converted.
            moshi = new Moshi.Builder()
                    .add(new ModelAdapterFactory())
                    .add(new MoshiColorAdapter())
                    .build();
        }
        return moshi;
    }

    private Logger getLogger() {
        if (logger == null) {
            // The debug flag given to the constructor is fixed into the logger at this point.
            logger = new DebugAwareLogger(debugMode);
        }
        return logger;
    }

    private AndroidSystemInfo getSystemInfo() {
        if (systemInfo == null) {
            systemInfo = new AndroidSystemInfo(context);
        }
        return systemInfo;
    }

    private SeenSurveyTracker getSeenTracker() {
        if (seenTracker == null) {
            seenTracker = new SeenSurveyTracker();
        }
        return seenTracker;
    }

    private Timer getTimer() {
        if (timer == null) {
            // A java.util.Timer starts its background thread when constructed, so creating it
            // lazily delays that thread until the trigger manager is built.
            timer = new Timer();
        }
        return timer;
    }

    private InfoProvider getInfoProvider() {
        if (infoProvider == null) {
            infoProvider = new InfoProvider();
        }
        return infoProvider;
    }

    private AnswerStorage getSurveyStore() {
        if (surveyStore == null) {
            // The survey store shares the preferences file, the serializer and the logger with the
            // preference store built above.
            surveyStore = new SurveyStoreImpl(getSharedPreferences(), getSerializer(), getLogger());
        }
        return surveyStore;
    }

    private TriggerManager getTriggerManager() {
        if (triggerManager == null) {
            // The trigger manager is the only consumer of the system info and the timer in this
            // factory.
            triggerManager = new TriggerManager(getSystemInfo(), getTimer());
        }
        return triggerManager;
    }

    private SdkInfo getSdkInfo() {
        if (sdkInfo == null) {
            sdkInfo = new SdkInfo();
        }
        return sdkInfo;
    }
}
