/*
 * Runs the node by sending an HTTP PUT to a project's hook endpoint and turning the response into
 * a table. The server URL and client interceptors come from the config port spec. The path ids,
 * the optional JSON body and the result format come from the settings object. configure validates
 * those settings and returns the table spec from the chosen mapper before execution. Both execute
 * and configure pass the incoming config object or spec through as a second output when an input
 * port exists.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaservicehook;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

class UpdateAServiceHookNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAServiceHookNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom. configure and execute read it afterwards and never
     * change it.
     */
    private final UpdateAServiceHookNodeSettings nodeSettings = new UpdateAServiceHookNodeSettings();

    protected UpdateAServiceHookNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config spec is used. Otherwise the spec is taken from the
        // incoming config object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final var serverUrl = configPortObjectSpec.getUrl();

        // Placeholders are replaced one by one, and each value is encoded as a single path segment
        // before it is inserted. String.valueOf would turn a null into the text "null", but
        // configure already rejects null ids.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/hooks/{hook_id}/";
        path = path.replace(
            "{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));
        path = path.replace(
            "{project_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.projectIdOrSlug())));
        path = path.replace(
            "{hook_id}",
            Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.hookId())));

        // The path is appended to the server URL as plain text. If the combined string is not a
        // valid URL, HttpUrl.parse returns null and newBuilder throws a NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();

        // OkHttp requires a non-null body for PUT, so an empty body without a media type is sent
        // when the body is switched off. Otherwise the settings text is sent as application/json.
        var requestBody = RequestBody.create(new byte[0], null);
        if (this.nodeSettings.bodyEnabled()) {
            requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
        }

        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec installs its interceptors first; the logging interceptor added below is
        // a network interceptor. It therefore sees the request as it goes out on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        // BODY level sends full request and response headers and bodies to the debug log. The
        // Authorization header value is masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The accept header and the mapper both use getResponseType, so the requested and the
        // parsed content type stay the same.
        requestBuilder.header("accept", getResponseType());
        final var request = requestBuilder.build();

        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the server replies or the call throws on a network failure.
        final Response response = call.execute();

        // Any status outside 200 to 299 fails the node. For example, a 404 with body
        // {"detail":"x"} gives the message Encountered HTTP status 404: {"detail":"x"}. An empty
        // body leaves only the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by resultFormat reads the response and builds the first output table.
        final var responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The outputs mirror the ports. With an input present, the incoming config object is
        // returned unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }

    }

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any validation failure is replaced by one generic message, so the specific field
			// name from validateSettings is not shown here.
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The output table spec comes from the same mapper execute uses, so configure and execute
		// agree on columns.
		final var responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// do nothing
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// do nothing
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// do nothing
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

    @Override
    protected void reset() {
        // do nothing
    }

	/**
	 * The single content type used both for the accept header and by the response mapper.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
