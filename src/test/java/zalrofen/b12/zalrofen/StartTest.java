/*
 * With a fresh server and nothing signed in, the welcome screen must forward straight to the
 * sign-in screen.
 */
package zalrofen.b12.zalrofen;

import static org.junit.Assert.assertEquals;

import zalrofen.b12.zalrofen.activities.Login.view.LoginActivity;
import zalrofen.b12.zalrofen.activities.Welcome.view.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        StandIns.restart();
    }

    @Test
    public void launcherWithoutSessionOpensSignIn() {
        // setup() runs create, start and resume. nextStarted then idles the looper until the
        // welcome screen has started its next activity.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), StandIns.nextStarted(welcome).getComponent().getClassName());
    }
}
