// Starts the stand-ins of stubs/ together: the app's server and watch (stubs/server) and the sign-in
// service (stubs/signin, on 127.0.0.1 unless -Dsignin.address says otherwise). Runs until stopped.
package standin;

import standin.server.StandInServer;
import standin.signin.SignInStandIn;

public class StartStandIns {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("signin.address") == null) System.setProperty("signin.address", "127.0.0.1");
        new Thread(() -> {
            try {
                SignInStandIn.main(args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).start();
        StandInServer.main(args);
    }
}
