/*
 * Sends one HTTP DELETE for a template universal content item and turns the reply into a KNIME
 * table. execute takes connection settings from the optional config input port, or from
 * ConfigPortObjectSpec.DEFAULT when there is none. It builds the URL from the encoded id, adds the
 * config's interceptors and a debug logger, and sends the request with the revision header. A
 * non-success status fails the node with an IOException; otherwise the selected response mapper
 * builds the table. configure validates the settings and asks the same mapper for the output spec,
 * so both methods put the response first and any input object second.
 */
package com.bratavan.nodes.klaviyo.operation.deleteuniversalcontent;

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

class DeleteUniversalContentNodeModel extends WebUINodeModel<DeleteUniversalContentNodeSettings> {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteUniversalContentNodeModel.class);

    protected DeleteUniversalContentNodeModel(final WebUINodeConfiguration configuration) {
        super(configuration, DeleteUniversalContentNodeSettings.class);
    }

	protected DeleteUniversalContentNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts, DeleteUniversalContentNodeSettings.class);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
            final DeleteUniversalContentNodeSettings modelSettings) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the node uses DEFAULT; otherwise the spec of port 0 is cast without a
        // check, so it must be a ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();
        // The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
        // placeholder, and the result is appended to the config's server URL exactly as that URL
        // is stored.
        final String path = "/api/template-universal-content/{id}"
            .replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));
        final HttpUrl url = HttpUrl.parse(serverUrl + path)
            .newBuilder()
            .build();
        // The DELETE sends no payload, so a null body is handed to method().
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // BODY level logs headers and bodies at debug level, with the Authorization value
        // redacted. It is added after the config's interceptors, so it logs the request as those
        // interceptors leave it.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        // These progress calls only name the current stage; no fraction of work is reported.
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);

        // The revision from the settings is sent as a header on every request.
        requestBuilder.header("revision", String.valueOf(modelSettings.revision));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the server answers; a network failure surfaces as an IOException from
        // OkHttp and fails the node.
        final Response response = call.execute();
        // For status 404 with body text X the message is "Encountered HTTP status 404: X"; an
        // empty body leaves only the status part.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
            	message += ": " + bodyString;
            }
            throw new IOException(message);
        }
		// The mapper is the one whose identifier matches resultFormat, and the response type is
		// the empty string from the settings.
		final var responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

        // The port order must match configure: the response table first, then the unchanged input
        // object, so a config chain can continue downstream.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
			final DeleteUniversalContentNodeSettings modelSettings) throws InvalidSettingsException {
		// Running validation here makes a missing id, revision or format fail at configure time,
		// before any request is built.
		modelSettings.validateSettings();
		// The spec comes from the same mapper and response type that execute uses, so the declared
		// and actual outputs agree.
		final var responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
}
