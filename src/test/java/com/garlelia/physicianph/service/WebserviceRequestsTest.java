package com.garlelia.physicianph.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garlelia.physicianph.TestService;
import com.garlelia.physicianph.model.AppState;
import com.garlelia.physicianph.util.TripleDesCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebserviceRequestsTest {

    @Before
    public void startService() throws Exception {
        TestService.start();
    }

    @Test
    public void loginWithTheRightPasswordGetsCHP200AndAToken() throws Exception {
        AppState.token = "";
        assertEquals(1, WebserviceRequests.requestLogin("drsmith", TripleDesCipher.encrypt("Smith@123")));
        assertEquals("CHP200", LoginHandler.getLoginData().getSessionToken());
        assertFalse(AppState.token.isEmpty());
    }

    @Test
    public void loginWithAWrongPasswordGetsUserNotFound() throws Exception {
        assertEquals(1, WebserviceRequests.requestLogin("drsmith", TripleDesCipher.encrypt("Wrong@123")));
        assertEquals("CHP201", LoginHandler.getLoginData().getSessionToken());
    }
}
