/*
 * Logs in by posting the email and password as JSON to the configured base URL plus /user/login.
 * It reads the token field from the JSON reply and passes the incoming configuration on with an
 * added jwt interceptor entry that carries that token as the bearer value. Interceptors already
 * present in the input configuration are installed on the HTTP client first, so the login request
 * itself goes through earlier chained settings. configure only forwards the input spec through
 * getOrDefault, so downstream nodes see the spec before execution.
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

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.KNIMEException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.node.DefaultModel;

class LoginJwtNodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LoginJwtNodeModel.class);

    static void execute(
        final DefaultModel.ExecuteInput input,
        final DefaultModel.ExecuteOutput output) throws CanceledExecutionException, KNIMEException {
        final var modelParameters = (LoginJwtNodeParameters)input.getParameters();
        final var exec = input.getExecutionContext();
        try {
            // An unconnected optional port gives a null port object, and Optional turns that into
            // a null spec for getOrDefault instead of failing on getSpec.
            var inSpec = ConfigPortObjectSpec.getOrDefault((ConfigPortObjectSpec)Optional.ofNullable(input.getInPortObject(0))
                    .map(PortObject::getSpec).orElse(null));
            final var url = HttpUrl.parse(inSpec.getUrl() + "/user/login").newBuilder().build();

            final var clientBuilder = new OkHttpClient().newBuilder();
            inSpec.addInterceptors(clientBuilder);
            final var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
            // request and response bodies carry the password and the token, so only the basic exchange is logged
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
            final var client = clientBuilder.addNetworkInterceptor(loggingInterceptor).build();
            final var objectMapper = new ObjectMapper();
            var jsonBody = objectMapper.createObjectNode();
            jsonBody.put("email", modelParameters.email);
            jsonBody.put("password", modelParameters.password.getPassword());
            final var body = RequestBody.create(objectMapper.writeValueAsString(jsonBody),
                    MediaType.parse("application/json"));
            final var request = new Request.Builder()
                .url(url)
                .method("POST", body)
                .header("accept", "application/json")
                .build();
            exec.setProgress("Sending request");
            final var call = client.newCall(request);
            exec.setProgress("Receiving response");
            // This is a blocking call, and network failures surface as IOException.
            final var response = call.execute();
            // For a non-2xx status, any response body is added to the message, e.g. "Encountered
            // HTTP status 401: <body>", so the server's reason reaches the user.
            if (!response.isSuccessful()) {
                var message = "Encountered HTTP status " + response.code();
                var bodyString = response.body().string();
                if (bodyString != null && !bodyString.isEmpty()) {
                    message += ": " + bodyString;
                }
                throw new IOException(message);
            }
            final JwtInterceptorFactory.HttpAuthData data = new JwtInterceptorFactory.HttpAuthData();
            // Expects a JSON object with a token field, and its text becomes the bearer value.
            data.bearer = objectMapper.readTree(response.body().string()).get("token").asText();
            output.setOutData(new ConfigPortObject[]{
                new ConfigPortObject(inSpec.append(new ConfigPortObjectSpec.InterceptorConfig("jwt", data)))
            });
        } catch (IOException e) {
            // I/O and JSON errors fail the node with the original message.
            throw new KNIMEException(e.getMessage(), e);
        }
    }

    static void configure(final DefaultModel.ConfigureInput input, final DefaultModel.ConfigureOutput output) {
        output.setOutSpecs(new ConfigPortObjectSpec[]{ConfigPortObjectSpec.getOrDefault((ConfigPortObjectSpec)input.getInPortSpec(0))});
    }

}
