package stub.server;

import org.junit.rules.ExternalResource;

import java.io.IOException;

/** Test rule: a StubServer on a free port for each test, its address under StubServer.PROPERTY while the test runs. */
public class StubServerRule extends ExternalResource {
    public final StubServer server = new StubServer(0);

    @Override
    protected void before() throws IOException {
        server.start();
        System.setProperty(StubServer.PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(StubServer.PROPERTY);
        server.stop();
    }
}
