/*
 * Sends one HTTP GET to the corporate sub-account endpoint and turns the reply into a data table.
 * execute takes the server URL and client interceptors from the configuration port's spec and adds
 * offset and limit as query parameters. It then sends the request synchronously with OkHttp and
 * hands a successful response to the mapper chosen in the settings. configure asks the same mapper
 * for the output table spec, so the spec and the produced table agree. The incoming configuration
 * is passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporatesubaccount;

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

class GetCorporateSubAccountNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCorporateSubAccountNodeModel.class);

	private final GetCorporateSubAccountNodeSettings nodeSettings = new GetCorporateSubAccountNodeSettings();

	protected GetCorporateSubAccountNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default configuration is used; otherwise the incoming
		// port object's spec supplies the URL and the interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		final String path = "/corporate/subAccount";

		// HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL ends
		// in a NullPointerException here.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		// Offset 20 and limit 10, for example, append offset=20&limit=10 after the path. Both
		// parameters are always sent, including the default zeros.
		urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));

		urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));

		final HttpUrl url = urlBuilder.build();

		// A GET carries no body, and OkHttp rejects a non-null body for GET in method().
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		// Logs at BODY level through the node logger's debug output, with the api-key header
		// redacted. As a network interceptor it sees the request as it goes out on the wire.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");

		requestBuilder.method("GET", requestBody);

		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");

		// A blocking call: the whole exchange happens on the executing thread.
		final Response response = call.execute();

		// Any non-2xx status becomes an IOException whose message carries the status and, if
		// present, the body, such as "Encountered HTTP status 401: " followed by the server's
		// text.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The validator's own message is replaced, so the user only sees a request to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// Must match the array shape that execute returns for the same port count.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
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
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * No checks here; loadValidatedSettingsFrom accepts whatever is stored, and the result format
	 * is checked later in configure.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	/**
	 * Used both as the accept header and as the content type handed to the mapper, so the request
	 * and the table spec agree.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
