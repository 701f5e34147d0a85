package com.milalia.eptt.android.fragment;

import static com.milalia.eptt.android.StartAppTest.await;
import static com.milalia.eptt.android.StartAppTest.container;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.milalia.eptt.android.ESChatServiceConnection;
import com.milalia.eptt.android.StartAppTest;
import com.sun.net.httpserver.HttpServer;
import com.syscom.eptt.android.R;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.pttserver.PttServer;

/**
 * Job A.4, OAuth sign-in as far as the redirect: activating an account that signs in through an
 * identity provider gets the OAuth configuration from the stand-in server; the started app shows
 * the sign-in screen on the login page, whose redirect to https://localhost carrying ?code= is
 * caught by its web view, and the core posts that code to the configuration's access URL (the
 * identity provider's token endpoint, here an endpoint of this test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartAppTest.SuspendExtras.class)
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
        PttServer server = new PttServer(0, 0, 0, Files.createTempDirectory("pttserver"));
        int alice = server.addUser("alice", "Alice", "A", "CODEA1");
        server.useOAuth(alice, "http://127.0.0.1:1/login", "http://127.0.0.1:" + tokenEndpoint.getAddress().getPort() + "/token");
        server.start();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        ActivityController<? extends Activity> controller = StartAppTest.launch(server.provisionUrl());
        AppCompatActivity activity = (AppCompatActivity) controller.get();
        try {
            ActivationFragment screen = (ActivationFragment) container(activity);
            screen.getBinding().inputField.setText("CODEA1");
            screen.getBinding().provisionButton.performClick();
            await(() -> container(activity) instanceof OauthFragment);
            WebView web = container(activity).requireView().findViewById(R.id.webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:1/login"));
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("response_type=code"));

            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://localhost/?code=AUTH123"));
            await(() -> !posted.isEmpty());
            String request = posted.peek();
            assertTrue(request, request.startsWith("POST ") && request.contains("grant_type=authorization_code")
                    && request.contains("code=AUTH123") && request.contains("client_id=com.syscom.eptt.android"));
        } finally {
            controller.pause().stop().destroy();
            ESChatServiceConnection.coreManager.service.coreManager.destroyCore(false);
            server.stop();
            tokenEndpoint.stop(0);
        }
    }
}
