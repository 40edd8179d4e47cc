/*
 * Builds the object graph behind ApplicationComponent. A Builder collects module instances,
 * initialize wires one Provider per binding, and each inject call hands a screen to its
 * MembersInjector, which pulls a presenter from those providers. The context, scheduler, API
 * service, preferences and database providers are wrapped in DoubleCheck, so the module method for
 * each runs at most once per component and its result is shared by every screen. Models and
 * presenters are requested from their modules again on each injection. All fields are written only
 * in initialize, in dependency order, so a component is fully wired before build returns.
 */
package zalrofen.b12.zalrofen.main.root;

import android.content.Context;

import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskInterface;
import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskModule;
import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskModule_ProvideModelFactory;
import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskModule_ProvidePresenterFactory;
import zalrofen.b12.zalrofen.activities.CreateTask.view.CreateTaskActivity;
import zalrofen.b12.zalrofen.activities.CreateTask.view.CreateTaskActivity_MembersInjector;
import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsInterface;
import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsModule;
import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsModule_ProvideModelFactory;
import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsModule_ProvidePresenterFactory;
import zalrofen.b12.zalrofen.activities.Home.Settings.view.SettingsFragment;
import zalrofen.b12.zalrofen.activities.Home.Settings.view.SettingsFragment_MembersInjector;
import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksInterface;
import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksModule;
import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksModule_ProvideModelFactory;
import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksModule_ProvidePresenterFactory;
import zalrofen.b12.zalrofen.activities.Home.Tasks.view.TasksFragment;
import zalrofen.b12.zalrofen.activities.Home.Tasks.view.TasksFragment_MembersInjector;
import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsInterface;
import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsModule;
import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsModule_ProvideModelFactory;
import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsModule_ProvidePresenterFactory;
import zalrofen.b12.zalrofen.activities.Home.approvals.view.ApprovalsFragment;
import zalrofen.b12.zalrofen.activities.Home.approvals.view.ApprovalsFragment_MembersInjector;
import zalrofen.b12.zalrofen.activities.Login.LoginInterface;
import zalrofen.b12.zalrofen.activities.Login.LoginModule;
import zalrofen.b12.zalrofen.activities.Login.LoginModule_ProvideModelFactory;
import zalrofen.b12.zalrofen.activities.Login.LoginModule_ProvidePresenterFactory;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity_MembersInjector;
import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsInterface;
import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsModule;
import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsModule_ProvideModelFactory;
import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsModule_ProvidePresenterFactory;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity_MembersInjector;
import zalrofen.b12.zalrofen.activities.Welcome.WelcomeInterface;
import zalrofen.b12.zalrofen.activities.Welcome.WelcomeModule;
import zalrofen.b12.zalrofen.activities.Welcome.WelcomeModule_ProvideModelFactory;
import zalrofen.b12.zalrofen.activities.Welcome.WelcomeModule_ProvidePresenterFactory;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity_MembersInjector;
import zalrofen.b12.zalrofen.main.repository.api.ApiModule;
import zalrofen.b12.zalrofen.main.repository.api.ApiModule_ProvideProfileApiServiceFactory;
import zalrofen.b12.zalrofen.main.repository.api.ApiService;
import zalrofen.b12.zalrofen.main.repository.local.LocalInterface;
import zalrofen.b12.zalrofen.main.repository.local.LocalModule;
import zalrofen.b12.zalrofen.main.repository.local.LocalModule_ProvideDBFactory;
import zalrofen.b12.zalrofen.main.repository.local.LocalModule_ProvidePreferencesFactory;
import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Each component object has its own DoubleCheck caches. A second component would call the module
 * methods again rather than reuse the first component's results.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * These first five fields are the shared services. Each holds at most one cached value for the
   * life of this component, and the screen providers below depend on them.
   */
  private Provider<Context> provideContextProvider;

  private Provider<BaseSchedulerProvider> provideSchedulerProvider;

  private Provider<ApiService> provideProfileApiServiceProvider;

  private Provider<LocalInterface.Preferences> providePreferencesProvider;

  private Provider<LocalInterface.DB> provideDBProvider;

  /**
   * From here the fields come in triples per screen: a model provider, a presenter provider built
   * on that model provider, and the injector that receives only the presenter provider.
   */
  private Provider<WelcomeInterface.Model> welcomeModelProvider;

  private Provider<WelcomeInterface.Presenter> welcomePresenterProvider;

  private MembersInjector<WelcomeActivity> welcomeActivityMembersInjector;

  private Provider<LoginInterface.Model> loginModelProvider;

  private Provider<LoginInterface.Presenter> loginPresenterProvider;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private Provider<TasksInterface.Model> tasksModelProvider;

  private Provider<TasksInterface.Presenter> tasksPresenterProvider;

  private MembersInjector<TasksFragment> tasksFragmentMembersInjector;

  private Provider<TaskDetailsInterface.Model> taskDetailsModelProvider;

  private Provider<TaskDetailsInterface.Presenter> taskDetailsPresenterProvider;

  private MembersInjector<TaskDetailsActivity> taskDetailsActivityMembersInjector;

  private Provider<ApprovalsInterface.Model> approvalsModelProvider;

  private Provider<ApprovalsInterface.Presenter> approvalsPresenterProvider;

  private MembersInjector<ApprovalsFragment> approvalsFragmentMembersInjector;

  private Provider<CreateTaskInterface.Model> createTaskModelProvider;

  private Provider<CreateTaskInterface.Presenter> createTaskPresenterProvider;

  private MembersInjector<CreateTaskActivity> createTaskActivityMembersInjector;

  private Provider<SettingsInterface.Model> settingsModelProvider;

  private Provider<SettingsInterface.Presenter> settingsPresenterProvider;

  private MembersInjector<SettingsFragment> settingsFragmentMembersInjector;

  /**
   * Private, so components come only from Builder.build, which fills in default modules first.
   * initialize then reads the builder's fields directly.
   */
  private DaggerApplicationComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for callers. applicationModule must be set on the returned builder, or build
   * throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here. Each factory keeps the provider objects it is given, so a provider must be
   * assigned before any line that passes it on. Otherwise the later factory would hold null and
   * fail when asked for a value.
   */
  private void initialize(final Builder builder) {
    // Context comes first because the preferences provider below is built on it. DoubleCheck makes
    // the module's context method run at most once.
    this.provideContextProvider =
        DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));
    // One scheduler per component, passed to every presenter provider below.
    this.provideSchedulerProvider =
        DoubleCheck.provider(ApplicationModule_ProvideSchedulerFactory.create(builder.applicationModule));
    this.provideProfileApiServiceProvider =
        DoubleCheck.provider(ApiModule_ProvideProfileApiServiceFactory.create(builder.apiModule));
    // Preferences receive the context provider, not a context value, so the context is resolved
    // only when preferences are first requested.
    this.providePreferencesProvider =
        DoubleCheck.provider(
            LocalModule_ProvidePreferencesFactory.create(builder.localModule, provideContextProvider));
    // The database factory takes only its module, so it depends on nothing assigned earlier.
    this.provideDBProvider =
        DoubleCheck.provider(LocalModule_ProvideDBFactory.create(builder.localModule));
    // Not wrapped in DoubleCheck, so every get reaches the module's model method again instead of
    // returning a cached value.
    this.welcomeModelProvider =
        WelcomeModule_ProvideModelFactory.create(
            builder.welcomeModule,
            provideContextProvider,
            provideProfileApiServiceProvider,
            providePreferencesProvider,
            provideDBProvider);
    // The presenter provider is given the model provider itself, so each request for a presenter
    // also requests a model at that moment.
    this.welcomePresenterProvider =
        WelcomeModule_ProvidePresenterFactory.create(
            builder.welcomeModule,
            provideContextProvider,
            provideSchedulerProvider,
            welcomeModelProvider);
    this.welcomeActivityMembersInjector =
        WelcomeActivity_MembersInjector.create(welcomePresenterProvider);
    // Login's model gets context, API service and preferences but no database provider. Its
    // presenter below gets only the scheduler and the model, with no context.
    this.loginModelProvider =
        LoginModule_ProvideModelFactory.create(
            builder.loginModule,
            provideContextProvider,
            provideProfileApiServiceProvider,
            providePreferencesProvider);
    this.loginPresenterProvider =
        LoginModule_ProvidePresenterFactory.create(
            builder.loginModule, provideSchedulerProvider, loginModelProvider);
    this.loginActivityMembersInjector = LoginActivity_MembersInjector.create(loginPresenterProvider);
    // Tasks is wired like welcome: the model gets all four shared services, and the presenter gets
    // context, scheduler and model.
    this.tasksModelProvider =
        TasksModule_ProvideModelFactory.create(
            builder.tasksModule,
            provideContextProvider,
            provideProfileApiServiceProvider,
            providePreferencesProvider,
            provideDBProvider);
    this.tasksPresenterProvider =
        TasksModule_ProvidePresenterFactory.create(
            builder.tasksModule,
            provideContextProvider,
            provideSchedulerProvider,
            tasksModelProvider);
    this.tasksFragmentMembersInjector = TasksFragment_MembersInjector.create(tasksPresenterProvider);
    this.taskDetailsModelProvider =
        TaskDetailsModule_ProvideModelFactory.create(
            builder.taskDetailsModule,
            provideContextProvider,
            provideProfileApiServiceProvider,
            providePreferencesProvider,
            provideDBProvider);
    // Like login's, the task details presenter is wired without the context provider.
    this.taskDetailsPresenterProvider =
        TaskDetailsModule_ProvidePresenterFactory.create(
            builder.taskDetailsModule, provideSchedulerProvider, taskDetailsModelProvider);
    this.taskDetailsActivityMembersInjector =
        TaskDetailsActivity_MembersInjector.create(taskDetailsPresenterProvider);
    // Approvals follows the same shape as tasks, with the same four shared providers for its
    // model.
    this.approvalsModelProvider =
        ApprovalsModule_ProvideModelFactory.create(
            builder.approvalsModule,
            provideContextProvider,
            provideProfileApiServiceProvider,
            providePreferencesProvider,
            provideDBProvider);
    this.approvalsPresenterProvider =
        ApprovalsModule_ProvidePresenterFactory.create(
            builder.approvalsModule,
            provideContextProvider,
            provideSchedulerProvider,
            approvalsModelProvider);
    this.approvalsFragmentMembersInjector =
        ApprovalsFragment_MembersInjector.create(approvalsPresenterProvider);
    // The only model wired without the context provider. It receives just the API service,
    // preferences and database.
    this.createTaskModelProvider =
        CreateTaskModule_ProvideModelFactory.create(
            builder.createTaskModule,
            provideProfileApiServiceProvider,
            providePreferencesProvider,
            provideDBProvider);
    // The create-task presenter also gets no context, only the scheduler and model providers.
    this.createTaskPresenterProvider =
        CreateTaskModule_ProvidePresenterFactory.create(
            builder.createTaskModule, provideSchedulerProvider, createTaskModelProvider);
    this.createTaskActivityMembersInjector =
        CreateTaskActivity_MembersInjector.create(createTaskPresenterProvider);
    // Settings is the last screen wired. Its injector must be assigned before
    // inject(SettingsFragment) is called, which the constructor guarantees.
    this.settingsModelProvider =
        SettingsModule_ProvideModelFactory.create(
            builder.settingsModule,
            provideContextProvider,
            provideProfileApiServiceProvider,
            providePreferencesProvider,
            provideDBProvider);
    this.settingsPresenterProvider =
        SettingsModule_ProvidePresenterFactory.create(
            builder.settingsModule,
            provideContextProvider,
            provideSchedulerProvider,
            settingsModelProvider);
    this.settingsFragmentMembersInjector =
        SettingsFragment_MembersInjector.create(settingsPresenterProvider);
  }

  /**
   * Each inject method only forwards to its screen's injector. The presenter, and with it a model,
   * is fetched through the provider chain during this call, so the screen's fields are set when it
   * returns.
   */
  @Override
  public void inject(WelcomeActivity welcomeActivity) {
    welcomeActivityMembersInjector.injectMembers(welcomeActivity);
  }

  @Override
  public void inject(LoginActivity loginActivity) {
    loginActivityMembersInjector.injectMembers(loginActivity);
  }

  @Override
  public void inject(TasksFragment tasksFragment) {
    tasksFragmentMembersInjector.injectMembers(tasksFragment);
  }

  @Override
  public void inject(TaskDetailsActivity taskDetailsActivity) {
    taskDetailsActivityMembersInjector.injectMembers(taskDetailsActivity);
  }

  /**
   * Each call asks the approvals presenter provider again. Injecting the same fragment twice
   * reaches the module's presenter method twice rather than reusing a cached presenter.
   */
  @Override
  public void inject(ApprovalsFragment approvalsFragment) {
    approvalsFragmentMembersInjector.injectMembers(approvalsFragment);
  }

  @Override
  public void inject(CreateTaskActivity createTaskActivity) {
    createTaskActivityMembersInjector.injectMembers(createTaskActivity);
  }

  @Override
  public void inject(SettingsFragment settingsFragment) {
    settingsFragmentMembersInjector.injectMembers(settingsFragment);
  }

  /**
   * Collects module instances. Only applicationModule has no default, so it alone must be set by
   * the caller.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private ApiModule apiModule;

    private LocalModule localModule;

    private WelcomeModule welcomeModule;

    private LoginModule loginModule;

    private TasksModule tasksModule;

    private TaskDetailsModule taskDetailsModule;

    private ApprovalsModule approvalsModule;

    private CreateTaskModule createTaskModule;

    private SettingsModule settingsModule;

    private Builder() {}

    /**
     * Fills any module left unset with a no-argument instance, which mutates this builder. A
     * second build therefore reuses those same module objects.
     */
    public ApplicationComponent build() {
      // Checked before any defaults are assigned, so a missing application module leaves the
      // builder unchanged when the exception is thrown.
      if (applicationModule == null) {
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      // Every remaining module falls back to its no-argument constructor. Passing a module via its
      // setter is how a caller substitutes a different one.
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (localModule == null) {
        this.localModule = new LocalModule();
      }
      if (welcomeModule == null) {
        this.welcomeModule = new WelcomeModule();
      }
      if (loginModule == null) {
        this.loginModule = new LoginModule();
      }
      if (tasksModule == null) {
        this.tasksModule = new TasksModule();
      }
      if (taskDetailsModule == null) {
        this.taskDetailsModule = new TaskDetailsModule();
      }
      if (approvalsModule == null) {
        this.approvalsModule = new ApprovalsModule();
      }
      if (createTaskModule == null) {
        this.createTaskModule = new CreateTaskModule();
      }
      if (settingsModule == null) {
        this.settingsModule = new SettingsModule();
      }
      // No module method has run yet at this point, because DoubleCheck and the factories call
      // into modules only when a value is first requested.
      return new DaggerApplicationComponent(this);
    }

    /**
     * Each setter rejects null through Preconditions.checkNotNull, which throws
     * NullPointerException. An explicit null therefore cannot fall back to the default in build.
     * Setters return this for chaining.
     */
    public Builder applicationModule(ApplicationModule applicationModule) {
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder localModule(LocalModule localModule) {
      this.localModule = Preconditions.checkNotNull(localModule);
      return this;
    }

    public Builder welcomeModule(WelcomeModule welcomeModule) {
      this.welcomeModule = Preconditions.checkNotNull(welcomeModule);
      return this;
    }

    public Builder loginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public Builder tasksModule(TasksModule tasksModule) {
      this.tasksModule = Preconditions.checkNotNull(tasksModule);
      return this;
    }

    public Builder taskDetailsModule(TaskDetailsModule taskDetailsModule) {
      this.taskDetailsModule = Preconditions.checkNotNull(taskDetailsModule);
      return this;
    }

    public Builder approvalsModule(ApprovalsModule approvalsModule) {
      this.approvalsModule = Preconditions.checkNotNull(approvalsModule);
      return this;
    }

    public Builder createTaskModule(CreateTaskModule createTaskModule) {
      this.createTaskModule = Preconditions.checkNotNull(createTaskModule);
      return this;
    }

    /**
     * The last optional module. build falls back to new SettingsModule() if this setter is never
     * called.
     */
    public Builder settingsModule(SettingsModule settingsModule) {
      this.settingsModule = Preconditions.checkNotNull(settingsModule);
      return this;
    }
  }
}
