package zalrofen.b12.zalrofen.main.utils.scheduler;

import io.reactivex.Scheduler;

/**
 * The threads the presenters work on: requests subscribe on the IO scheduler and their results are
 * observed on the main-thread scheduler.
 */
public interface BaseSchedulerProvider {

    Scheduler getIOScheduler();

    Scheduler getMainThreadScheduler();
}
