/*
 * Singleton front for analytics events. logEvent wraps the category, the action and a label
 * "PGuide-<action>-<label>" into a TrackEvent for Tracker. It prints and drops any exception, so a
 * failing tracker does not throw into callers.
 */
package unnamed;

public final class GuideTracker {

    private static GuideTracker instance;

    private GuideTracker() {
    }

    public static synchronized GuideTracker getInstance() {
        if (instance == null) instance = new GuideTracker();
        return instance;
    }

    public static void logEvent(String category, String action, String label) {
        try {
            Tracker.getInstance().track(new TrackEvent(category)
                    .addParam("action", action)
                    .addParam("label", "PGuide-" + action + "-" + label));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
