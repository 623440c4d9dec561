/*
 * Drives the app from its launcher screen through the navigation drawer's Operators item, then
 * checks the operator list against what the test transit server serves. The server is started
 * before the activity and stopped in a finally block, so a failed assertion still stops it before
 * later test classes run.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import com.lanraren.buschecker.ui.activity.AgencyActivity;
import com.lanraren.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import transitapi.TransitApiServer;

/** The drawer's Operators item lists the operators the server returns, with their logos and contacts. */
@RunWith(RobolectricTestRunner.class)
public class OperatorsJobTest {

    @Test
    public void drawerOperatorsListsTheServersOperatorsWithLogosAndContacts() throws Exception {
        AppHost.startServer();
        try {
            AppHost host = new AppHost();
            host.start(AppHost.launcherIntent());
            NavigationView drawer = (NavigationView) host.foreground.findViewById(R.id.navigation_view);
            // The item's action is run through the drawer's menu without opening the drawer first;
            // flag 0 asks for no extra menu behaviour.
            drawer.getMenu().performIdentifierAction(R.id.navdrawer_operators, 0);
            host.settle(15000);

            assertTrue(host.foreground instanceof AgencyActivity);
            List<String> texts = host.texts();
            assertTrue(texts.toString(), texts.contains("West Coast Buses"));
            // The phone, web and email contacts form one text joined by newlines, so the whole
            // string must match exactly.
            assertTrue(texts.toString(), texts.contains("+44 117 000 0001\nhttps://www.wcb.invalid/\nhelp@wcb.invalid"));
            assertTrue(texts.toString(), texts.contains("Harbour Link"));
            ListView list = (ListView) host.foreground.findViewById(R.id.agency_list);
            assertEquals(2, list.getCount());
            // Only the first row is checked, and a visible icon view is taken as the sign that its
            // logo was fetched.
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.icon).getVisibility());  // its logo loaded
        } finally {
            TransitApiServer.stop();
        }
    }
}
