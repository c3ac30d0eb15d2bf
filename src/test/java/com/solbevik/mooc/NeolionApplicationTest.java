/*
 * Checks under Robolectric that application start-up exposes the running application as the app
 * context and initializes the image loader. It then checks that a user saved through Config reads
 * back with its fields and supplies the access token.
 */
package com.solbevik.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solbevik.mooc.support.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NeolionApplicationTest {

    @Test
    public void startsTheApplicationAndKeepsTheUserInConfig() {
        assertSame(RuntimeEnvironment.getApplication(), NeolionApplication.getAppContext());
        assertTrue(ImageLoader.getInstance().isInited());

        User user = new User();
        user.id = 7L;
        user.login = "13800000000";
        user.nickname = "Ada";
        user.accessToken = "token-7";
        user.job = "Designer";
        user.balance = 250;
        user.coinRatio = 1;
        Config.getInstance().setUser(user);

        User stored = Config.getInstance().getUser();
        assertEquals(Long.valueOf(7), stored.id);
        assertEquals("Ada", stored.nickname);
        // The token is read through Config's own getter rather than from the stored user, so this
        // checks that it follows the user saved above.
        assertEquals("token-7", Config.getInstance().getAccessToken());
        assertEquals("Designer", stored.job);
        assertEquals(Integer.valueOf(250), stored.balance);
    }
}
