/*
 * Checks under Robolectric, with a plain android.app.Application in place of the app's own class,
 * that the app's string resources load by reading the app name through R.string.app_name.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanraren.buscheckerwest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesTest {
    @Test
    public void appResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Bus Checker West", context.getString(R.string.app_name));
    }
}
