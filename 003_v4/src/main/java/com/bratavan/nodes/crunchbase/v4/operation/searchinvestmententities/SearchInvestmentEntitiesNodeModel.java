/*
 * Runs the search: execute POSTs the configured JSON body to the server's /searches/investments
 * path, asks for JSON, and turns the response into a table with the selected response mapper. The
 * server URL and any extra interceptors come from the configuration port's spec, and that input
 * object is passed through on the second output. configure only validates the settings and derives
 * the table spec from the same mapper. Both methods return outputs in the same order. Settings
 * live in one object, filled by loadValidatedSettingsFrom and written by saveSettingsTo.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchinvestmententities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class SearchInvestmentEntitiesNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchInvestmentEntitiesNodeModel.class);
	
	private final SearchInvestmentEntitiesNodeSettings nodeSettings = new SearchInvestmentEntitiesNodeSettings();

	protected SearchInvestmentEntitiesNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @throws Exception
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the built-in default configuration is used and only the table is
		// returned.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = ((ConfigPortObjectSpec) inObjects[0].getSpec());
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/searches/investments";
		
		// The base URL and path are joined as plain strings, so a base ending in a slash yields a
		// double slash. If the joined text is not a valid http or https URL, HttpUrl.parse returns
		// null and newBuilder fails with NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
					HttpUrl url = urlBuilder.build();
			
		RequestBody requestBody = RequestBody.create(new byte[0], null);

					requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Lets the configuration spec add its interceptors to the builder before the client is
		// built.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Output full HTTP request/response logging, e.g. for debugging
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((msg) -> {
			// Output to KNIME Debug log
			LOGGER.debug(msg);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// Bodies are logged in full at debug level, while this header's value is masked in the
		// log.
		loggingInterceptor.redactHeader("X-cb-user-key");
		// As a network interceptor it logs the request as actually sent, including headers added
		// by earlier interceptors and by OkHttp itself.
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		
		exec.setProgress("Sending request");
		requestBuilder.method("POST", requestBody);
		requestBuilder.header("accept", getResponseType());
					
		Request request = requestBuilder.build();

		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		Response response = call.execute();
		// Any status outside 2xx becomes an IOException carrying the code and, when present, the
		// response body; a 401 with an empty body gives just "Encountered HTTP status 401".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Every validation failure is replaced by one generic message asking the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Uses the same mapper and response type as execute, so the declared spec matches the
		// table that execute builds.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File internDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * Used both for the accept header and by the mapper, so the request and the parsing agree on
	 * JSON.
	 */
	private String getResponseType() {
		return "application/json";
	}
	 

}
