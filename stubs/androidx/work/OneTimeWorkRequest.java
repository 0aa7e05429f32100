// Stand-in for WorkManager (not served here).
package androidx.work;

public class OneTimeWorkRequest {

    Class<? extends Worker> worker;

    public static class Builder {
        private final OneTimeWorkRequest request = new OneTimeWorkRequest();

        public Builder(Class<? extends Worker> worker) {
            request.worker = worker;
        }

        public OneTimeWorkRequest build() {
            // Reuses one instance; WorkManager builds fresh ones.
            return request;
        }
    }
}
