package com.milalia.eptt.android.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import app.launcher.LauncherActivity;

import com.milalia.eptt.android.service.RunningCore;
import com.milalia.eptt.core.common.Configuration;
import com.sun.net.httpserver.HttpServer;
import com.syscom.eptt.android.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * OAuth sign-in: the login page's redirect to https://localhost carrying ?code= is caught by the
 * sign-in screen's web view, and the core posts that code to the configuration's access URL
 * (an endpoint of this test: the stand-in server has no OAuth).
 */
@RunWith(RobolectricTestRunner.class)
public class OauthSignInTest {
    @Test
    public void redirectCodeIsPostedToTheAccessUrl() throws Exception {
        LinkedBlockingQueue<String> posted = new LinkedBlockingQueue<>();
        HttpServer tokenEndpoint = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tokenEndpoint.createContext("/token", ex -> {
            posted.add(ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        tokenEndpoint.start();
        try (RunningCore rc = new RunningCore()) {
            Configuration.OauthConfig oauthConfig = new Configuration.OauthConfig();
            oauthConfig.accessUrl = "http://127.0.0.1:" + tokenEndpoint.getAddress().getPort() + "/token";
            rc.core.coreSession.configuration.oauthConfig = oauthConfig;
            ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
            OauthFragment oauth = new OauthFragment("http://127.0.0.1:1/login", "code");
            controller.get().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, oauth, "oauth").commitNow();
            WebView web = oauth.requireView().findViewById(R.id.webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("response_type=code"));

            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/?code=AUTH123"));
            RunningCore.await(() -> !posted.isEmpty());
            String request = posted.peek();
            assertTrue(request, request.startsWith("POST ") && request.contains("grant_type=authorization_code")
                    && request.contains("code=AUTH123") && request.contains("client_id=com.syscom.eptt.android"));
            controller.pause().stop().destroy();
        } finally {
            tokenEndpoint.stop(0);
        }
    }
}
