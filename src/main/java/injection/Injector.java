package injection;

/**
 * The app's one dependency container, made when the process starts.
 */
public class Injector {
    private static Injector instance;

    public static synchronized Injector getInstance() {
        if (instance == null) {
            instance = new Injector();
        }
        return instance;
    }
}
