/*
 * Holds the settings of the authorization node: client ID, client secret, requested scopes, access
 * token, its expiry value and refresh token, plus fixed endpoint, port and scope constants.
 * saveSettingsTo and loadSettingsFrom must use the same keys and the same ENCRYPTION_KEY, because
 * the secret and both tokens go through the password methods of the settings object.
 * validateSettingsForTokenRequest checks the inputs needed to ask for tokens and reports every
 * missing one in a single exception.
 */
package com.bratavan.nodes.spotify.v1.auth.oauth20;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class Oauth20NodeSettings {

    static final String AUTHORIZATION_BASE_URL = "https://accounts.spotify.com/authorize";
    static final String ACCESS_TOKEN_ENDPOINT = "https://accounts.spotify.com/api/token";
    static final int PORT = 54321;
    /**
     * Derived from PORT, so changing PORT also changes the redirect target.
     */
    static final String REDIRECT_URI = "http://localhost:" + PORT;

    /**
     * Empty, so it contributes no scopes.
     */
    static final String[] PERMANENT_SCOPES = {};

    /**
     * Scope names offered for selection; the chosen subset is stored in the scope field, not in
     * this array.
     */
    static final String[] SCOPES = {
            "app-remote-control",
            "playlist-read-private",
            "playlist-read-collaborative",
            "playlist-modify-public",
            "playlist-modify-private",
            "user-library-read",
            "user-library-modify",
            "user-read-private",
            "user-read-email",
            "user-follow-read",
            "user-follow-modify",
            "user-top-read",
            "user-read-playback-position",
            "user-read-playback-state",
            "user-read-recently-played",
            "user-read-currently-playing",
            "user-modify-playback-state",
            "ugc-image-upload",
            "streaming"
    };

    private static final String CLIENT_ID_KEY = "clientId";
    private String clientId = null;
    private static final String CLIENT_SECRET_KEY = "clientSecret";
    /**
     * Passed to every addPassword and getPassword call; the secret and both tokens read back
     * correctly only if the same key is used on both sides.
     */
    private static final String ENCRYPTION_KEY = "bratavan";
    private String clientSecret = null;
    private static final String SCOPES_KEY = "scope";
    private String[] scope = new String[0];
    private static final String ACCESS_TOKEN_KEY = "accessToken";
    private String accessToken = null;
    private static final String EXPIRES_AT_KEY = "expiresAt";
    /**
     * -1 is both the initial value and the fallback when the key is absent on load.
     */
    private long expiresAt = -1;
    private static final String REFRESH_TOKEN_KEY = "refreshToken";
    private String refreshToken = null;

    /**
     * Null fields are written as they are, so a node that was never configured saves null strings
     * and an empty scope array.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CLIENT_ID_KEY, clientId);
        settings.addPassword(CLIENT_SECRET_KEY, ENCRYPTION_KEY, clientSecret);
        settings.addStringArray(SCOPES_KEY, scope);
        settings.addPassword(ACCESS_TOKEN_KEY, ENCRYPTION_KEY, accessToken);
        settings.addLong(EXPIRES_AT_KEY, expiresAt);
        settings.addPassword(REFRESH_TOKEN_KEY, ENCRYPTION_KEY, refreshToken);
    }

    /**
     * Each getter takes a default, so settings saved without a key still load, with that field set
     * to null, an empty array or -1.
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        clientId = settings.getString(CLIENT_ID_KEY, null);
        clientSecret = settings.getPassword(CLIENT_SECRET_KEY, ENCRYPTION_KEY, null);
        scope = settings.getStringArray(SCOPES_KEY, new String[0]);
        accessToken = settings.getPassword(ACCESS_TOKEN_KEY, ENCRYPTION_KEY, null);
        expiresAt = settings.getLong(EXPIRES_AT_KEY, -1);
        refreshToken = settings.getPassword(REFRESH_TOKEN_KEY, ENCRYPTION_KEY, null);
    }

    String clientId() {
        return clientId;
    }

    void clientId(final String clientId) {
        this.clientId = clientId;
    }

    String clientSecret() {
        return clientSecret;
    }

    void clientSecret(final String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Returns the stored array itself, so a caller changing its elements alters these settings.
     */
    String[] scope() {
        return scope;
    }

    void scope(final String[] scope) {
        this.scope = scope;
    }

    String accessToken() {
        return accessToken;
    }

    void accessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    long expiresAt() {
        return expiresAt;
    }

    void expiresAt(final long expiresAt) {
        this.expiresAt = expiresAt;
    }

    String refreshToken() {
        return refreshToken;
    }

    void refreshToken(final String refreshToken) {
        this.refreshToken = refreshToken;
    }


    /**
     * Collects every missing input before throwing, so the user sees all problems at once; with an
     * empty client ID and no scopes the message ends with "Client ID, Scope(s)". The refresh
     * token, access token and expiry are not checked here.
     */
    void validateSettingsForTokenRequest() throws InvalidSettingsException {
        final List<String> missingInput = new ArrayList<>();
        if (clientId == null || clientId.isEmpty()) {
            missingInput.add("Client ID");
        }
        if (clientSecret == null || clientSecret.isEmpty()) {
            missingInput.add("Client Secret");
        }
        if (scope == null || scope.length == 0) {
            missingInput.add("Scope(s)");
        }
        if (!missingInput.isEmpty()) {
            throw new InvalidSettingsException("The following input for authorizing is missing:\n" + String.join(", ", missingInput));
        }
    }
}
