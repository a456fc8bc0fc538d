/*
 * Runs one GET request for a reseller child's account creation status and turns the response into
 * a table. configure validates the settings and derives the output spec from the chosen response
 * mapper. execute builds the URL from the configuration port's server URL and the child
 * identifier, sends the request through OkHttp with the port's interceptors plus a debug logger,
 * and maps the response. The incoming configuration object is returned unchanged as the second
 * output so later nodes can chain on it.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildaccountcreationstatus;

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

class GetChildAccountCreationStatusNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetChildAccountCreationStatusNodeModel.class);

    private final GetChildAccountCreationStatusNodeSettings nodeSettings = new GetChildAccountCreationStatusNodeSettings();

	protected GetChildAccountCreationStatusNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the default configuration is used; otherwise the input's spec is
		// cast to the configuration spec.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		}  else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		String path = "/reseller/children/{childIdentifier}/accountCreationStatus";
		// The identifier passes through Utils.encodeUrlPathComponent before it fills the
		// placeholder. String.valueOf turns a null identifier into the text "null".
		path = path.replace("{childIdentifier}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.childIdentifier())));

		// HttpUrl.parse returns null for an unparseable URL, so a malformed server URL fails here
		// with a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		final HttpUrl url = urlBuilder.build();

		// Stays null because OkHttp does not allow a body on a GET request.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration's interceptors are added before the logger. The logger is a network
		// interceptor, so it logs the request as finally sent, including headers added by those
		// interceptors.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// At BODY level every header is logged, so the api-key value is masked in the debug
		// output.
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());

		Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// A non-2xx status becomes an IOException carrying the code and any body text, for example
		// "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper is chosen by the stored result-format identifier and receives the same media
		// type that was sent in the accept header.
		final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}

		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The table spec comes from the same mapper and media type that execute uses, so the
		// declared and produced columns agree.
		final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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

	/**
	 * Fixed to JSON; used both for the accept header and to select how the mapper reads the
	 * response.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
