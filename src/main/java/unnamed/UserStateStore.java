package unnamed;

/**
 * The user's launch state in this process: time is -1 and status 0 until the first launch has
 * been recorded (LaunchHelper).
 */
public final class UserStateStore {
    private static final UserStateStore INSTANCE = new UserStateStore();
    private volatile State state = new State(-1, 0);

    public static UserStateStore getInstance() {
        return INSTANCE;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public static final class State {
        public final long time;
        public final int status;

        public State(long time, int status) {
            this.time = time;
            this.status = status;
        }
    }
}
