/*
 * Runs the cities-list request by building a GET to the /cities/ path of the server URL. The URL
 * comes from a config port, or from a default when the node has no input port. Only the query
 * parameters whose checkbox is enabled are added, and the response is turned into a table by the
 * selected mapper. configure and execute share nodeSettings, which the framework fills through
 * loadValidatedSettingsFrom, and configure derives the output spec from the same mapper and
 * response type that execute uses. When an input port exists, its object is passed on unchanged as
 * a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citieslist;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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
 * This is the model implementation of CitiesList. Retrieve a list of cities.
 */
class CitiesListNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(CitiesListNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final CitiesListNodeSettings nodeSettings = new CitiesListNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected CitiesListNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// Without an input port the node falls back to ConfigPortObjectSpec.DEFAULT; otherwise it
		// reads the server URL and interceptors from the spec of the first input.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/cities/";

		// Enabled values become query parameters and disabled ones are left out. For example, with
		// only limit 10 and offset 20 enabled, the request goes to "/cities/?limit=10&offset=20".
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (nodeSettings.stateIdEnabled()) {
			urlBuilder.addQueryParameter("state_id", String.valueOf(nodeSettings.stateId()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		HttpUrl url = urlBuilder.build();

		// A GET carries no body, so the request body stays null.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors are added first. The logging one is a network interceptor, so
		// it logs the request as actually sent, at debug level, with the Authorization header
		// redacted.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		{
			exec.setProgress("Sending request");
			requestBuilder.method("GET", requestBody);
			// Asks the server for the chosen media type, the same value the mapper later receives
			// to parse the body.
			requestBuilder.header("accept", getResponseType());
			Request request = requestBuilder.build();

			Call call = client.newCall(request);

			exec.setProgress("Receiving response");
			Response response = call.execute();

			// Any status outside 200–299 fails the node with the status code, plus the response
			// body text when it is not empty.
			if (!response.isSuccessful()) {
				String message = "Encountered HTTP status " + response.code();
				String bodyString = response.body().string();
				if (bodyString != null && !bodyString.isEmpty()) {
					message += ": " + bodyString;
				}
				throw new IOException(message);
			}

			// The mapper is resolved from the stored identifier and builds the output table from
			// the response.
			BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

			// The output array matches configure: either the table alone, or the table plus the
			// untouched input config object.
			if (getNrInPorts() == 0) {
				return new PortObject[] { responseTable };
			} else {
				return new PortObject[] { responseTable, inObjects[0] };
			}
		}
	}

	/**
	 * Any validation failure is replaced by a generic prompt to configure the node. The output
	 * spec then comes from the selected mapper for the stored response type.
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	/**
	 * No internal state is kept between runs, so there is nothing to load or save here.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked before loading; validation runs in configure and in the dialog's save.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

	private String getResponseType() {
		return nodeSettings.responseType();
	}

}
