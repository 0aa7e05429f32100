// Stand-in for WorkManager (not served here).
package androidx.work;

public class Constraints {

    NetworkType network;

    public static class Builder {
        private final Constraints constraints = new Constraints();

        public Builder setRequiredNetworkType(NetworkType network) {
            constraints.network = network;
            return this;
        }

        public Constraints build() {
            // Reuses one instance; WorkManager builds fresh ones.
            return constraints;
        }
    }
}
