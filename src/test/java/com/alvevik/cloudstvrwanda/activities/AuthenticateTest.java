/*
 * Checks sign-in and sign-out through Authenticate's JavaScript bridge. Each round opens
 * Authenticate from Home's profile header, checks the loaded address and calls the JI object as
 * the web page would. It then presses back and hands Home a cancelled result. After login, a
 * toast, Home's header and a newly started Home show the profile; after logout the header reads
 * "Sign in" with an empty email.
 */
package com.alvevik.cloudstvrwanda.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.alvevik.cloudstvrwanda.R;
import com.alvevik.cloudstvrwanda.ScreenTest;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AuthenticateTest extends ScreenTest {
    @Test
    public void signInAndOut() throws Exception {
        Home h = Robolectric.buildActivity(Home.class).setup().get();
        TextView name = h.findViewById(R.id.user_name), mail = h.findViewById(R.id.user_email);
        // While signed out the screen loads the address with ?logout; once signed in, it loads the
        // plain address.
        Authenticate a = open(h, "https://auth.tvportal.example/?logout");
        ji(a).login("Ann", "https://portal.example/ctv/images/user.jpg", "ann@example.org", "https://portal.example/");
        assertEquals("Signed In as Ann (ann@example.org)",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        back(h, a);
        assertEquals("Ann", name.getText().toString());
        assertEquals("ann@example.org", mail.getText().toString());
        // a later start shows the saved profile
        assertEquals("Ann", ((TextView) Robolectric.buildActivity(Home.class).setup().get().user_nam).getText());
        a = open(h, "https://auth.tvportal.example/");
        ji(a).logout();
        back(h, a);
        assertEquals("Sign in", name.getText().toString());
        assertEquals("", mail.getText().toString());
    }

    /**
     * Clicks the header holding the name view and builds the Authenticate it starts.
     */
    static Authenticate open(Home h, String url) {
        ((View) h.findViewById(R.id.user_name).getParent()).performClick();
        Intent i = started(h, Authenticate.class);
        Authenticate a = Robolectric.buildActivity(Authenticate.class, i).setup().get();
        assertEquals(url, shadowOf(a.webView).getLastLoadedUrl());
        return a;
    }

    static Authenticate.JI ji(Authenticate a) {
        return (Authenticate.JI) shadowOf(a.webView).getJavascriptInterface("JI");
    }

    static void back(Home h, Authenticate a) {
        a.findViewById(R.id.left).performClick();
        assertTrue(a.isFinishing());
        // Robolectric does not deliver results on its own; receiveResult hands Home the cancelled
        // result, as the system would after finish.
        shadowOf(h).receiveResult(a.getIntent(), Activity.RESULT_CANCELED, null);
    }
}
