// Starts the stand-ins of stubs/ together: the app's server and watch (stubs/server), the sign-in
// service (stubs/signin, on 127.0.0.1 unless -Dsignin.address says otherwise) and the geocoder
// (stubs/geocoder, on 127.0.0.1:80 unless -Dgeocoder.address says otherwise). Runs until stopped.
package standin;

import standin.geocoder.GeocoderStandIn;
import standin.server.StandInServer;
import standin.signin.SignInStandIn;

public class StartStandIns {
    public static void main(String[] args) throws Exception {
        if (System.getProperty("signin.address") == null) System.setProperty("signin.address", "127.0.0.1");
        if (System.getProperty("geocoder.address") == null) System.setProperty("geocoder.address", "127.0.0.1");
        System.out.println("Geocoder stand-in on " + GeocoderStandIn.shared() + " (http://" + GeocoderStandIn.HOST + ")");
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
