// Stand-in for WorkManager (not served here).
package androidx.work;

import java.util.concurrent.TimeUnit;

public class PeriodicWorkRequest {

    Class<? extends Worker> worker;
    long interval;
    Constraints constraints;

    public static class Builder {
        private final PeriodicWorkRequest request = new PeriodicWorkRequest();

        public Builder(Class<? extends Worker> worker, long interval, TimeUnit unit) {
            request.worker = worker;
            // Any interval is kept as given here, while WorkManager raises periods below fifteen
            // minutes to fifteen.
            request.interval = unit.toMillis(interval);
        }

        public Builder setConstraints(Constraints constraints) {
            request.constraints = constraints;
            return this;
        }

        public PeriodicWorkRequest build() {
            return request;
        }
    }
}
