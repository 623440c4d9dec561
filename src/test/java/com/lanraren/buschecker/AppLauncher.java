package com.lanraren.buschecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import transitapi.TransitApiServer;

/** The README's start: boots the app from the launcher intent and shows what the first screen shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        AppHost.startServer();
        try {
            AppHost host = new AppHost();
            host.start(AppHost.launcherIntent());
            System.out.println("Foreground activity: " + host.foreground.getClass().getName());
            for (String text : host.texts()) {
                System.out.println("  " + text);
            }
            host.screenshot("target/start-screen.png");
            System.out.println("Screenshot: target/start-screen.png");
        } finally {
            TransitApiServer.stop();
        }
    }
}
