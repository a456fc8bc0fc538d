/*
 * Sends one HTTP GET to "/reseller/children" under the server URL from the incoming config spec
 * and turns the response into a table. Limit and offset are added as query parameters only when
 * their flags are enabled. The OkHttp client receives the config spec's interceptors plus a debug
 * logger that hides the api-key header. A response that is not successful becomes an IOException
 * carrying the status and body. configure validates the settings and derives the output spec from
 * the same ResponseMapper and media type that execute uses, so the settings must be loaded before
 * either runs.
 */
package com.bratavan.nodes.brevo.v3.operation.getresellerchilds;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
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

class GetResellerChildsNodeModel extends NodeModel {
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetResellerChildsNodeModel.class);

    private final GetResellerChildsNodeSettings nodeSettings = new GetResellerChildsNodeSettings();

	protected GetResellerChildsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Without an input port the default config spec is used; otherwise the spec of the first
        // input object supplies the URL and interceptors.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
            ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/reseller/children";
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // For example, limit enabled at 5 with offset disabled produces "?limit=5"; with both
        // flags cleared, the URL has no query string.
        if (this.nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
        }

        if (this.nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(this.nodeSettings.offset()));
        }

        final var url = urlBuilder.build();
        // OkHttp requires a null body for GET, so none is built.
        final RequestBody requestBody = null;
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are registered on the builder before the logging network
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // At BODY level, full request and response bodies go to the debug log; only the value of
        // the api-key header is replaced.
        final var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The same media type is passed to the mapper below and to getSpec in configure, so the
        // runtime table matches the configured spec.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();

        // For example, a 404 with body "not found" yields "Encountered HTTP status 404: not
        // found"; with an empty body the message stops after the status code.
        if (!response.isSuccessful()) {
            var detailMessage = "Encountered HTTP status " + response.code();
            final String responseBody = response.body().string();

            if (responseBody != null && !responseBody.isEmpty()) {
                detailMessage += ": " + responseBody;
            }

            throw new IOException(detailMessage);
        }

        PortObject responseTable = this.nodeSettings.getResponseMapper().getTable(exec,
                                                                                  response,
                                                                                  getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }

        // The input config object is passed on unchanged as the second output, so downstream nodes
        // can reuse the same connection settings.
        return new PortObject[] {responseTable, inObjects[0]};
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation message is replaced by this generic prompt to configure the node.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }

        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
	}

    private String getResponseType() {
        return "application/json";
    }
}
