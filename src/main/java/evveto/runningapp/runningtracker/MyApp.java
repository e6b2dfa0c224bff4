package evveto.runningapp.runningtracker;

import unnamed.BaseApplication;

/**
 * All behaviour comes from BaseApplication.
 */
public class MyApp extends BaseApplication {
}
