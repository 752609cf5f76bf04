/*
 * Starts every stand-in server of stubs/servers (see each file for what it stands in for).
 */
package stubs;

public final class StubServers {
    private StubServers() { }

    public static void startAll() {
        UpdateServer.start();
        SmtpServer.start();
        RegistrationServer.start();
        TileServer.start();
        GpsShareServer.start();
        StaticMapServer.start();
        ShareHostServer.start();
        DirectionsServer.start();
        GroundGuidanceServer.start();
        GeoNamesServer.start();
    }
}
