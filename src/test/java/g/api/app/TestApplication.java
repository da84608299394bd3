package g.api.app;

/** The base application as a test can start it. */
public class TestApplication extends AbsBaseApplication {
}
