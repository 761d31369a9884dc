package unnamed;

/**
 * Another name of the one static holder: its static members are AppContext's.
 */
public class AppGlobals extends AppContext {
}
