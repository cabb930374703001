/*
 * Base class for Robolectric tests: every subclass runs on a 960x540 landscape mdpi screen, with
 * TestHost set up before each test and torn down after it.
 */
package com.welmelor.tv;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A test on a TV-sized screen with what TestHost gives the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public abstract class HostTest {

    @Before
    public void setUpHost() {
        TestHost.setUp();
    }

    @After
    public void tearDownHost() {
        TestHost.tearDown();
    }
}
