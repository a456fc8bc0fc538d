/*
 * Sends one GET request to the site content search endpoint and turns the JSON response into a
 * table. execute reads the server URL and client setup from the incoming config spec, builds the
 * URL with the query parameter, and runs the call synchronously. Any non-success status becomes an
 * IOException. configure validates the settings and returns the mapper's table spec, so the spec
 * and the executed table come from the same mapper. When there is an input port, its config object
 * is passed through as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchsitecontent;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class SearchSiteContentNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchSiteContentNodeModel.class);

	private final SearchSiteContentNodeSettings nodeSettings = new SearchSiteContentNodeSettings();

	protected SearchSiteContentNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(
		PortObject[] inObjects,
		ExecutionContext exec
	) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the built-in default config is used. Otherwise the spec of the first
		// input object supplies the connection details.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		var serverUrl = configPortObjectSpec.getUrl();
		var path = "/food/site/search";
		// The path is appended to the server URL as plain text, so a trailing slash on the server
		// URL would produce a double slash.
		var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// addQueryParameter percent-encodes the value. For example, the query "pasta salad" is
		// sent as query=pasta%20salad. configure has already rejected a null or empty query.
		urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
		var url = urlBuilder.build();
		// GET requests in OkHttp must have no body, so the body is left null.
		RequestBody requestBody = null;
		var clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors are added first. The logging interceptor is then added as a
		// network interceptor, so it sees the request as it goes out on the wire.
		configPortObjectSpec.addInterceptors(clientBuilder);
		var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs full headers and payloads at debug level, and the x-api-key header value
		// is masked in that output.
		loggingInterceptor.redactHeader("x-api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		var client = clientBuilder.build();
		var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		var request = requestBuilder.build();
		var call = client.newCall(request);
		exec.setProgress("Receiving response");
		var response = call.execute();
		// isSuccessful covers status codes 200 to 299. For any other code, the status and the
		// response body text, when present, go into the exception message.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper chosen in the settings reads the response body and builds the output table.
		var responseTable = nodeSettings
			.getResponseMapper()
			.getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] {
				responseTable
			};
		}
		return new PortObject[] {
			responseTable,
			inObjects[0]
		};
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			// Any specific validation message is replaced with a general prompt to configure the
			// node.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		DataTableSpec responseSpec = nodeSettings
			.getResponseMapper()
			.getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {
				responseSpec
			};
		}
		return new PortObjectSpec[] {
			responseSpec,
			inSpecs[0]
		};
	}

	/**
	 * The node keeps no state between runs, so loading and saving internals do nothing.
	 */
	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
		throws IOException, CanceledExecutionException {}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
		throws IOException, CanceledExecutionException {}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {}

	/**
	 * This one media type is used both as the accept header and as the format hint passed to the
	 * mapper.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
