/*
 * Logs in against the server named by the incoming configuration and appends a JWT interceptor
 * entry to it. configure only validates the settings and passes the incoming or default spec
 * through. execute builds an OkHttp client from the spec's own interceptors plus header-only
 * logging, posts email and password as JSON to "/user/login", and reads the "token" field of the
 * reply. It then returns a new configuration carrying a "jwt" entry with that token. Both phases
 * go through createSpec, so an unconnected input yields the same default spec in each.
 */
package com.bratavan.nodes.runner.auth.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.bratavan.nodes.runner.port.ConfigPortObject;
import com.bratavan.nodes.runner.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Optional;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class LoginJwtNodeModel extends WebUINodeModel<LoginJwtNodeSettings> {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LoginJwtNodeModel.class);

    protected LoginJwtNodeModel(WebUINodeConfiguration configuration) {
        super(configuration, LoginJwtNodeSettings.class);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec, LoginJwtNodeSettings modelSettings) throws Exception {
        // inObjects[0] is null when the optional port is unconnected; the Optional chain turns
        // that into a null spec, which createSpec passes on to ConfigPortObjectSpec.getOrDefault.
        final var inSpec = createSpec((ConfigPortObjectSpec) Optional.ofNullable(inObjects[0])
                .map(PortObject::getSpec)
                .orElse(null));
        final var url = HttpUrl.parse(inSpec.getUrl() + "/user/login")
                .newBuilder()
                .build();

        // create client
        var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors already held by the incoming configuration also apply to the login request.
        inSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // bodies carry the password and the token, so only headers are logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // Any Authorization header, including one set by the configuration's interceptors, is
        // masked in the debug log.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // build client to send request
        final var client = clientBuilder.build();
        final var objectMapper = new ObjectMapper();
        final var jsonBody = objectMapper.createObjectNode();
        jsonBody.put("email", modelSettings.email);
        jsonBody.put("password", modelSettings.password.getPassword());

        final var body = RequestBody.create(objectMapper.writeValueAsString(jsonBody), MediaType.parse("application/json"));
        final var request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .header("accept", "application/json")
                .build();

        exec.setProgress("Sending request");

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        // execute blocks until the server answers; the progress messages above are set before the
        // call and only inform the user.
        var response = call.execute();

        // Any non-2xx status fails the node, with the status and reply body in the message, e.g.
        // "Encountered HTTP status 401: <body>".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();

            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        final var data = new JwtInterceptorFactory.HttpAuthData();
        // The reply must be a JSON object with a "token" field; without it get returns null and
        // asText throws, failing the node.
        data.bearer = objectMapper.readTree(response.body().string()).get("token").asText();

        // The incoming spec's entries are kept and one InterceptorConfig named "jwt" holding the
        // bearer token is appended.
        return new PortObject[] {
                new ConfigPortObject(inSpec.append(new ConfigPortObjectSpec.InterceptorConfig("jwt", data)))
        };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs, LoginJwtNodeSettings modelSettings) throws InvalidSettingsException {
        // Running validation here stops the node at configure time, before any request, when email
        // or password is empty.
        modelSettings.validateSettings();

        return new PortObjectSpec[] {
                createSpec((ConfigPortObjectSpec) inSpecs[0])
        };
    }

    private ConfigPortObjectSpec createSpec(ConfigPortObjectSpec inSpec) {
        return ConfigPortObjectSpec.getOrDefault(inSpec);
    }

}
