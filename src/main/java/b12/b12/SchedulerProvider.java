package b12.b12;

import zalrofen.b12.zalrofen.main.utils.scheduler.BaseSchedulerProvider;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * RxJava's IO pool for requests and the Android main thread for their results.
 */
public class SchedulerProvider implements BaseSchedulerProvider {

    @Override
    public Scheduler getIOScheduler() {
        return Schedulers.io();
    }

    @Override
    public Scheduler getMainThreadScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
