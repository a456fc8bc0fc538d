/*
 * Swing configuration dialog that collects a client ID, secret and scopes and gets OAuth 2.0
 * tokens through a browser authorization flow. "Authorize Access" copies the widgets into
 * nodeSettings and validates them. It then builds an OAuth20Service from the selected and
 * permanent scopes, and on a background worker starts a local Jetty server and opens the
 * authorization URL in the browser. The server's handler receives the redirect with the code,
 * exchanges it for tokens and stores them in nodeSettings, which saveSettingsTo persists. The
 * server sits in a static field shared by all dialog instances and is stopped when the dialog
 * closes.
 */
package com.bratavan.nodes.spotify.v1.auth.oauth20;

import com.github.scribejava.core.builder.ServiceBuilder;
import com.github.scribejava.core.builder.api.DefaultApi20;
import com.github.scribejava.core.model.OAuth2AccessToken;
import com.github.scribejava.core.oauth.OAuth20Service;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.apache.commons.text.StringEscapeUtils;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.Callback;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;

class Oauth20NodeDialog extends NodeDialogPane {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(Oauth20NodeDialog.class);

    /**
     * Model behind the widgets. updateModel copies widget values into it; the token fields are set
     * by receivedCode and clearToken, or loaded from saved settings.
     */
    private final Oauth20NodeSettings nodeSettings = new Oauth20NodeSettings();
    /**
     * Static, so one callback server exists per JVM whichever dialog started it.
     * startServerIfNotYetRunning replaces it and stopServerIfRunning sets it to null.
     */
    private static Server server;

    private JTextField clientId;
    private JPasswordField clientSecret;
    private JLabel statusLabel;
    private JButton requestTokenButton;
    private JButton deleteTokenButton;
    private JList<String> scopesList;

    Oauth20NodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    /**
     * Builds a two-column grid: right-anchored labels with no horizontal weight on the left,
     * stretching inputs on the right, and empty labels as vertical spacers between groups.
     */
    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);

        // first row
        c.gridy = 0;

        // column 1 ("Client Id")
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Client ID:"), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        clientId = new JTextField(30);
        panel.add(clientId, c);

        // 2nd row
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Client Secret:"), c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        clientSecret = new JPasswordField(30);
        panel.add(clientSecret, c);

        // 3rd row
        c.gridy++;
        panel.add(new JLabel(""), c);

        // 4th row
        c.gridy++;
        panel.add(new JLabel(""), c);

        // 5th row
        c.gridy++;
        c.gridx = 0;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.EAST;
        panel.add(new JLabel("Scopes:"), c);
        c.gridx++;
        c.weightx = 1;
        // Only the scopes row has vertical weight, so the list takes the extra height when the
        // dialog grows. weighty goes back to 0 on the next row so later rows stay compact.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        scopesList = new JList<>(Oauth20NodeSettings.SCOPES);
        scopesList.setVisibleRowCount(5);
        panel.add(new JScrollPane(scopesList), c);

        // 6th row
        c.gridy++;
        c.weighty = 0;
        panel.add(new JLabel(""), c);

        // 7th row
        c.gridy++;
        panel.add(new JLabel(""), c);

        // 8th row
        c.gridy++;
        c.gridx = 0;
        c.weightx = 1;
        // REMAINDER makes the status label span both columns, and the setting stays in force for
        // the button row below.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.EAST;
        statusLabel = new JLabel("Click the button to request an access token.");
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(statusLabel, c);

        // 9th row
        c.gridy++;
        final JPanel buttonsPanel = new JPanel(new FlowLayout());
        requestTokenButton = new JButton("Authorize Access");
        requestTokenButton.addActionListener(e -> requestToken());
        buttonsPanel.add(requestTokenButton);
        deleteTokenButton = new JButton("Clear Token");
        deleteTokenButton.addActionListener(e -> {
            clearToken();
        });
        buttonsPanel.add(deleteTokenButton);
        panel.add(buttonsPanel, c);

        return panel;
    }

    /**
     * Called before token validation and before saving, so nodeSettings holds the current widget
     * values at both points.
     */
    private void updateModel() {

        nodeSettings.clientId(clientId.getText());

        nodeSettings.clientSecret(new String(clientSecret.getPassword()));


        nodeSettings.scope(scopesList.getSelectedValuesList().toArray(String[]::new));
    }

    /**
     * A validation error stops here, before any service is built or server started.
     */
    private void requestToken() {
        updateModel();

        try {
            nodeSettings.validateSettingsForTokenRequest();
        } catch (InvalidSettingsException e) {
            JOptionPane.showMessageDialog(getPanel(), e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
            return;
        }

        final OAuth20Service oauthService;

        try {

            // Joins the user's selected scopes and the permanent ones with spaces, e.g. {"a"} and
            // {"b","c"} give "a b c".
            String scopes = Stream.of(nodeSettings.scope(), Oauth20NodeSettings.PERMANENT_SCOPES)
                    .flatMap(Stream::of)
                    .collect(Collectors.joining(" "));

            oauthService = new ServiceBuilder(nodeSettings.clientId())
                    .apiSecret(nodeSettings.clientSecret())
                    .callback(Oauth20NodeSettings.REDIRECT_URI)
                    .defaultScope(scopes)
                    .build(new OAuthAPI());

        } catch (Exception e) {
            // The fixed paragraph width makes long messages wrap. Escaping keeps the message text
            // from being read as markup.
            String msg = "<html><body><p style='width:300px'>" + StringEscapeUtils.escapeHtml4(e.getMessage()) + "</p></body></html>";
            JOptionPane.showMessageDialog(getPanel(), msg, null, JOptionPane.ERROR_MESSAGE);
            return;
        }

        // start server & open url
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                // Starting the server and the browser runs off the Swing event thread so the
                // dialog stays responsive. If the start fails, the status label reports it and no
                // browser opens.
                try {
                    startServerIfNotYetRunning(oauthService);
                } catch (Exception e) {
                    updateStatus("Could not start HTTP server on port 54321: " + e.getMessage(), e);
                    return null;
                }
                Desktop.getDesktop().browse(new URI(oauthService.getAuthorizationUrl()));

                updateStatus("Waiting for authorization \u2013 please check your browser.", null);
                return null;
            }

        }.execute();

    }

    /**
     * Drops all three token values, with the expiry set to -1, and re-enables the inputs so a new
     * authorization can be requested.
     */
    private void clearToken() {
        nodeSettings.accessToken(null);
        nodeSettings.expiresAt(-1);
        nodeSettings.refreshToken(null);
        updateControlsAndMessageLabel();
    }

    @Override
    protected void loadSettingsFrom(
            final NodeSettingsRO settings,
            final PortObjectSpec[] specs) throws NotConfigurableException {
        nodeSettings.loadSettingsFrom(settings);

        clientId.setText(nodeSettings.clientId());

        clientSecret.setText(nodeSettings.clientSecret());

        // Maps each saved scope name to its position in SCOPES so the list can select it again.
        int[] selectedIndices = new int[nodeSettings.scope().length];
        String[] scopes = nodeSettings.scope();
        for (int i = 0; i < scopes.length; i++) {
            selectedIndices[i] = Arrays.asList(Oauth20NodeSettings.SCOPES).indexOf(scopes[i]);
        }
        scopesList.setSelectedIndices(selectedIndices);

        updateControlsAndMessageLabel();
    }

    private void updateControlsAndMessageLabel() {
        // A non-empty refresh token counts as authenticated: the inputs and the authorize button
        // stay locked until the token is cleared.
        boolean hasToken = nodeSettings.refreshToken() != null && !nodeSettings.refreshToken().isEmpty();
        deleteTokenButton.setEnabled(hasToken);
        requestTokenButton.setEnabled(!hasToken);
        clientId.setEnabled(!hasToken);
        clientSecret.setEnabled(!hasToken);
        scopesList.setEnabled(!hasToken);

        String msg = hasToken ? "Authenticated successfully" :
                "Click the button to request a refresh token.";
        statusLabel.setText(msg);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
            throws InvalidSettingsException {
        updateModel();
        nodeSettings.saveSettingsTo(settings);
    }


    @Override
    public void onClose() {
        // Stops the callback server so its port is freed when the dialog goes away.
        stopServerIfRunning();
    }

    private void startServerIfNotYetRunning(final OAuth20Service oauthService) throws Exception {

        // A server that is already running is restarted, so the handler uses the current
        // oauthService and this dialog instance.
        if (server != null && server.isRunning()) {
            LOGGER.debug("Server is already running");
            server.stop();
        }
        server = new Server(Oauth20NodeSettings.PORT);

        server.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {

                LOGGER.debugWithFormat(request.toString());

                // The authorization redirect arrives on the root path with a query that starts
                // with "code=". The code is the text up to the first '&', e.g. "code=abc&state=x"
                // yields "abc".
                if (request.getHttpURI().getPath().equals("/")
                        && request.getHttpURI().getQuery() != null
                        && request.getHttpURI().getQuery().startsWith("code=")) {

                    String code = request.getHttpURI().getQuery().replaceAll("^code=", "");
                    code = code.replaceAll("&.*$", "");
                    // The token exchange runs on the server thread before the response is written,
                    // so the browser page appears only after the tokens are stored or the failure
                    // is reported.
                    receivedCode(code, oauthService);

                    response.setStatus(HttpStatus.OK_200);
                    response.getHeaders().put(HttpHeader.CONTENT_TYPE, "text/html;charset=utf-8");
                    Content.Sink.write(response, true, addLogoIfExists(getAccessGrantedHtml()), callback);

                } else if (request.getHttpURI().getPath().equals("/")
                        && request.getHttpURI().getQuery() != null
                        && request.getHttpURI().getQuery().contains("error=")) {

                    // error callback from the authorization server is shown in the status label
                    updateStatus("Authorization failed: " + request.getHttpURI().getQuery(), null);
                    // Answered with an empty 200 response; the details appear only in the status
                    // label.
                    response.setStatus(HttpStatus.OK_200);
                    callback.succeeded();
                } else {
                    // Every other path or query gets an empty 404.
                    response.setStatus(HttpStatus.NOT_FOUND_404);
                    callback.succeeded();
                }

                // Returning true tells Jetty that this handler owns the request and completes its
                // callback.
                return true;
            }
        });

        updateStatus("Starting HTTP server on 54321", null);

        server.start();
    }

    private void stopServerIfRunning() {
        if (server != null && server.isRunning()) {
            try {
                updateStatus("Stopping running server", null);

                server.stop();
                server = null;
            } catch (Exception e) {
                updateStatus("Error: Could not stop running server", e);
            }
        }
    }

    /**
     * Sets the status label and logs the message: at error level with the stack trace when an
     * exception is given, otherwise at info level.
     */
    private void updateStatus(String message, Exception ex) {
        statusLabel.setText(message);
        if (ex != null) {
            LOGGER.error(message, ex);
        } else {
            LOGGER.info(message);
        }
    }

    private void receivedCode(String code, OAuth20Service oauthService) {
        updateStatus("Authorization code received", null);
        try {
            OAuth2AccessToken accessTokenResult = oauthService.getAccessToken(code);
            String refreshToken = accessTokenResult.getRefreshToken();

            nodeSettings.accessToken(accessTokenResult.getAccessToken());
            // expiresIn is in seconds and expiresAt in epoch milliseconds, e.g. 3600 seconds gives
            // now plus 3,600,000 ms.
            nodeSettings.expiresAt(System.currentTimeMillis() + accessTokenResult.getExpiresIn() * 1000);
            nodeSettings.refreshToken(refreshToken);
            updateControlsAndMessageLabel();
        } catch (Exception e) {
            updateStatus("Could not get refresh token: " + e.getMessage(), e);
        }
    }

    /**
     * Reads the confirmation page stored next to this class and keeps its line breaks.
     */
    private static String getAccessGrantedHtml()  throws IOException{
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(Oauth20NodeDialog.class.getResourceAsStream("AccessGranted.html"), StandardCharsets.UTF_8))) {
            return br.lines().collect(Collectors.joining("\n"));
        }
    }

    /**
     * The SVG's lines are joined with no separator, so the single-line regex can cover the whole
     * element. The greedy match from the first "<svg" to the last "</svg>" replaces the
     * placeholder comment. A missing or unreadable logo leaves the page unchanged.
     */
    private static String addLogoIfExists(String html) throws IOException {

        // try if logo is available
        try (BufferedReader br = new BufferedReader(
                new InputStreamReader(new URL("platform:/plugin/com.bratavan.nodes.spotify.v1.plugin/resources/product.svg").openConnection().getInputStream()))) {
            final String svgFile = br.lines().collect(Collectors.joining());

            final Pattern pattern = Pattern.compile("<svg.*<\\/svg>");
            final Matcher matcher = pattern.matcher(svgFile);

            if (matcher.find()) {
                final String svgElement = matcher.group(0);
                html = html.replaceAll("<!--logo-placeholder-->", svgElement);
            }

        } catch (IOException ioException) {
            // no logo available!
        }

        return html;
    }

    /**
     * Scribe API definition whose authorization and token endpoints both come from ACCOUNTS_URL,
     * so one property redirects the whole flow.
     */
    static final class OAuthAPI extends DefaultApi20 {

        /**
         * The system property com.bratavan.nodes.spotify.v1.accounts replaces the accounts server
         * (e.g. to reach a local stand-in server).
         */
        private static final String ACCOUNTS_URL = System.getProperty("com.bratavan.nodes.spotify.v1.accounts",
                "https://accounts.spotify.com");

        @Override
        protected String getAuthorizationBaseUrl() {
            return ACCOUNTS_URL + "/authorize";
        }

        @Override
        public String getAccessTokenEndpoint() {
            return ACCOUNTS_URL + "/api/token";
        }
    }

}
