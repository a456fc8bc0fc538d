/*
 * Sends one HTTP DELETE for a web feed and turns the reply into a KNIME table. Connection settings
 * come from the optional config input port, or from ConfigPortObjectSpec.DEFAULT when the node has
 * no input. execute encodes the id into the path, attaches the config's interceptors and a debug
 * logger, and sends the request with the revision header. An unsuccessful status becomes an
 * IOException; otherwise the chosen response mapper produces the table. configure runs
 * validateSettings and asks the same mapper for the spec, and both methods put the response first
 * and any passed-through input second.
 */
package com.bratavan.nodes.klaviyo.operation.deletewebfeed;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class DeleteWebFeedNodeModel extends WebUINodeModel<DeleteWebFeedNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteWebFeedNodeModel.class);

    protected DeleteWebFeedNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteWebFeedNodeSettings.class);
    }

	protected DeleteWebFeedNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, DeleteWebFeedNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final DeleteWebFeedNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the DEFAULT config is used; otherwise the spec of port 0 is cast
        // unchecked, so it must be a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        // The id is run through Utils.encodeUrlPathComponent before it fills the {id} placeholder,
        // and the path is appended to the stored server URL unchanged.
        final String path = "/api/web-feeds/{id}"
            .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl url = HttpUrl.parse(serverUrl + path)
            .newBuilder()
            .build();
        // No payload is sent with this DELETE, so method() receives a null body.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // BODY level writes headers and bodies to the debug log with the Authorization value
        // hidden. It is added after the config's interceptors, so it records the request as they
        // modify it.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // Progress messages only name the stage; no completion fraction is set.
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        // Every request carries the revision from the settings as a header.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks until the server replies; a network failure is thrown by OkHttp as an
        // IOException.
        final Response response = call.execute();
        // For status 500 with body text X the message reads "Encountered HTTP status 500: X"; with
        // an empty body only the status part remains.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
            	message += ": " + bodyString;
            }
            throw new IOException(message);
        }
		// The mapper is looked up by resultFormat and given the empty response type from the
		// settings.
		final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The port order must agree with configure: the response table first, then the input
        // object unchanged, so the config can feed later nodes.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final DeleteWebFeedNodeSettings modelSettings) throws InvalidSettingsException {
		// Validating here stops a missing id, revision or format at configure time, before any
		// request exists.
		modelSettings.validateSettings();
		// The same mapper and response type as in execute produce the spec, so the declared output
		// matches the real one.
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
