package start;

import app.base.BaseApplication;

/**
 * The tests' application until com.briritor.app.base.HostApplication compiles: the app's own
 * BaseApplication start (language, file paths, services) without HostApplication's part.
 */
public class InterimApplication extends BaseApplication {
}
