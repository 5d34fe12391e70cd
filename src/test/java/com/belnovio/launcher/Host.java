/*
 * What the host gives the launcher here, for the start command and the tests: the system providers
 * Robolectric lacks, and the stand-in servers on this machine with the prefs that point the code at them.
 */
package com.belnovio.launcher;

import java.io.File;

import app.launcher.AppPrefs;
import providers.SystemProviders;
import servers.LicenseServer;
import servers.RatesServer;
import servers.UpdateFeed;
import servers.WeatherServer;

public final class Host {
    private Host() {
    }

    public static void setUp() throws Exception {
        SystemProviders.register();
        AppPrefs.getPrefs().edit()
                .putString("license_url", "http://127.0.0.1:" + LicenseServer.start(0).getAddress().getPort() + "/")
                .putString("update_url", "http://127.0.0.1:" + UpdateFeed.start(0, new File("stubs/data/update")).getAddress().getPort() + "/version.json")
                .putString("weather_url", "http://127.0.0.1:" + WeatherServer.start(0, new File("stubs/data/weather.json")).getAddress().getPort())
                .putString("cbr_url", "http://127.0.0.1:" + RatesServer.start(0, new File("stubs/data/rates.json")).getAddress().getPort() + "/daily_json.js")
                .commit();
    }
}
