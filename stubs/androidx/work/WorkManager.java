// Stand-in for WorkManager (not served here): it runs work on the main looper.
package androidx.work;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

public class WorkManager {

    // One Handler for all: only the Handler that posted a token (the unique name) sees it.
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    private WorkManager(Context context) {
        this.context = context;
    }

    public static WorkManager getInstance(Context context) {
        // Each call makes a new instance, unlike WorkManager, which returns a singleton; the
        // static handler still links them.
        return new WorkManager(context.getApplicationContext());
    }

    public void enqueueUniquePeriodicWork(String name, ExistingPeriodicWorkPolicy policy,
            PeriodicWorkRequest request) {
        // KEEP: pending work stays.
        if (!handler.hasMessages(0, name)) {
            post(name, request.worker, request.constraints, request.interval, 0);
        }
    }

    public void enqueueUniqueWork(String name, ExistingWorkPolicy policy,
            OneTimeWorkRequest request) {
        // REPLACE: pending work goes.
        cancelUniqueWork(name);
        post(name, request.worker, null, 0, 0);
    }

    public void cancelUniqueWork(String name) {
        handler.removeCallbacksAndMessages(name);
    }

    private void post(String name, Class<? extends Worker> worker, Constraints constraints,
            long interval, long delay) {
        handler.postDelayed(() -> {
            if (interval > 0) {
                post(name, worker, constraints, interval, interval);
            }
            // Without an active network the run is skipped until the next period, whereas
            // WorkManager holds it until a network is up. Nothing here outlives the process.
            if (constraints != null && constraints.network == NetworkType.CONNECTED && context
                    .getSystemService(ConnectivityManager.class).getActiveNetwork() == null) {
                return;
            }
            try {
                worker.getConstructor(Context.class, WorkerParameters.class)
                        .newInstance(context, new WorkerParameters()).doWork();
            } catch (ReflectiveOperationException e) {
                // Worker failures crash the main thread here; WorkManager runs doWork off the main
                // thread and records failures.
                throw new RuntimeException(e);
            }
        }, name, delay);
    }
}
