/*
 * Declares the app-wide Dagger object graph. The listed modules supply shared services and the
 * per-screen models and presenters. Each inject method fills the injectable fields of one screen
 * type. Callers build an implementation once, then hand each activity or fragment to the matching
 * method before it uses its presenter.
 */
package zalrofen.b12.zalrofen.main.root;

import zalrofen.b12.zalrofen.activities.CreateTask.CreateTaskModule;
import zalrofen.b12.zalrofen.activities.CreateTask.view.CreateTaskActivity;
import zalrofen.b12.zalrofen.activities.Home.Settings.SettingsModule;
import zalrofen.b12.zalrofen.activities.Home.Settings.view.SettingsFragment;
import zalrofen.b12.zalrofen.activities.Home.Tasks.TasksModule;
import zalrofen.b12.zalrofen.activities.Home.Tasks.view.TasksFragment;
import zalrofen.b12.zalrofen.activities.Home.approvals.ApprovalsModule;
import zalrofen.b12.zalrofen.activities.Home.approvals.view.ApprovalsFragment;
import zalrofen.b12.zalrofen.activities.Login.LoginModule;
import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.activities.TaskDetails.TaskDetailsModule;
import zalrofen.b12.zalrofen.activities.TaskDetails.view.TaskDetailsActivity;
import zalrofen.b12.zalrofen.activities.Welcome.WelcomeModule;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;
import zalrofen.b12.zalrofen.main.repository.api.ApiModule;
import zalrofen.b12.zalrofen.main.repository.local.LocalModule;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                ApplicationModule.class,
                ApiModule.class,
                LocalModule.class,
                WelcomeModule.class,
                LoginModule.class,
                TasksModule.class,
                TaskDetailsModule.class,
                ApprovalsModule.class,
                CreateTaskModule.class,
                SettingsModule.class
        }
)
public interface ApplicationComponent {

    // Each method takes a screen that Android has already created and sets its injectable fields.
    // A new screen type needs its own method here and its module in the list above.
    void inject(WelcomeActivity welcomeActivity);
    void inject(LoginActivity loginActivity);
    void inject(TasksFragment tasksFragment);
    void inject(TaskDetailsActivity taskDetailsActivity);
    void inject(ApprovalsFragment approvalsFragment);
    void inject(CreateTaskActivity createTaskActivity);
    void inject(SettingsFragment settingsFragment);
    // Add more When needed
}
