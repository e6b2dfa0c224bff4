package evveto.runningapp.runningtracker;

/**
 * All behaviour comes from BaseApp.
 */
public class MyApp extends BaseApp {
}
