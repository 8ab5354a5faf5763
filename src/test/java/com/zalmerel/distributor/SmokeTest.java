package com.zalmerel.distributor;

import com.zalmerel.distributor.view.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

public class SmokeTest extends AppTestBase {
    @Test
    public void logsInAndOpensMain() {
        MainActivity main = openMain("ana@example.com", "ana2024").get();
        assertNotNull(app().getSession());
    }
}
