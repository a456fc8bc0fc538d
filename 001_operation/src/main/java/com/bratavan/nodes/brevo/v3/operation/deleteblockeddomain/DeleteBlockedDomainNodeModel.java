/*
 * Sends one HTTP DELETE for the configured domain to the server named in the incoming config spec.
 * It then turns the response into a table through the selected response mapper. configure
 * validates the settings first and builds the output table spec from that same mapper, so
 * configuration and execution agree on the table layout. Settings go in through
 * loadValidatedSettingsFrom into nodeSettings, which both configure and execute read. The input
 * config object is passed on unchanged as the second output. Nothing is kept between runs as
 * internals.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteblockeddomain;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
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

/**
 * The Node model
 */
class DeleteBlockedDomainNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteBlockedDomainNodeModel.class);
	private final DeleteBlockedDomainNodeSettings nodeSettings = new DeleteBlockedDomainNodeSettings();

	protected DeleteBlockedDomainNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// The factory always creates one input port, so the spec comes from inObjects[0]. DEFAULT
		// is used only when no input port exists.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/smtp/blockedDomains/{domain}";
		// The domain is encoded before it replaces the placeholder. For example, "example.com"
		// gives the path "/smtp/blockedDomains/" followed by its encoded form. configure has
		// already rejected a null or empty domain.
		path = path.replace("{domain}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.domain())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();
		// DELETE is sent with no body, and OkHttp accepts a null body for this method.
		RequestBody requestBody = null;
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The config's interceptors are added as application interceptors, and the logging one
		// below is added as a network interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> {
			LOGGER.debug(msg);
		});
		// BODY level logs request and response headers and bodies at debug level. redactHeader
		// masks the api-key header value in those log lines.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("DELETE", requestBody);
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives. Progress messages are only labels and do not report
		// amounts.
		final Response response = call.execute();
		// Any non-2xx status becomes an IOException. For example, status 404 with body "{}" gives
		// "Encountered HTTP status 404: {}". An empty body leaves just the status.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// getResponseType is passed here and in configure, so the table and its spec are built
		// from the same argument.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());
		// The returned array must match the two output ports: the table, then the untouched input
		// config.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		return new PortObject[] { responseTable, inObjects[0] };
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
	protected void reset() {
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Nothing to do here.
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Any validation failure is replaced with one generic message, so the specific field
			// named in the original is not shown.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		// The incoming config spec is passed through as the second output spec, matching what
		// execute returns.
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * Both configure and execute pass this empty response type to the mapper.
	 */
	private String getResponseType() {
		return "";
	}

}
