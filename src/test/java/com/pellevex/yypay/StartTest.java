/*
 * Checks the first-run path: the splash opens login, which opens Init_Activity because this test
 * configures nothing. The init screen's text must include "configure merchant information".
 */
package com.pellevex.yypay;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

	@Test
	public void splashOpensLoginWhichAsksForConfiguration() throws Exception {
		WelcomeActivity welcome = launch(WelcomeActivity.class);
		Login_Activity login = next(welcome, Login_Activity.class);
		Init_Activity init = next(login, Init_Activity.class);
		assertTrue(screen(init), screen(init).contains("配置商户信息"));
	}
}
