/*
 * Runs the lookup as an HTTP GET built from the stored settings and the incoming config spec.
 * execute fills the entity and card ids into the path and adds each optional query parameter only
 * when its flag is set. It then sends the request through an OkHttp client carrying the spec's
 * interceptors and a debug logger. A non-success status becomes an IOException. Otherwise the
 * chosen ResponseMapper turns the response into a table. configure validates the settings and gets
 * the output spec from the same mapper, and the config port is passed through to the second
 * output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategorygroupssinglecard;

import com.bratavan.nodes.crunchbase.v4.Utils;
import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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
 * This is the model implementation of operation Lookup (single).
 */
class LookupCategoryGroupsSingleCardNodeModel extends NodeModel {

	/**
	 * Receives the HTTP log lines written by the logging interceptor at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupCategoryGroupsSingleCardNodeModel.class);
	
	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final LookupCategoryGroupsSingleCardNodeSettings nodeSettings = 
			new LookupCategoryGroupsSingleCardNodeSettings();

	protected LookupCategoryGroupsSingleCardNodeModel(PortType[] inPorts, 
			PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	
	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) 
			throws Exception {
		
		final ConfigPortObjectSpec configPortObjectSpec;
		
		// With no input port, the default config spec provides the server URL and interceptors.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT; 
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}
		
		// OKHTTP
				
		final String serverUrl = configPortObjectSpec.getUrl();
		// Placeholders are replaced one at a time. Each id goes through String.valueOf, so a null
		// id becomes the text "null" before it is encoded.
		String path = "/entities/category_groups/{entity_id}/cards/{card_id}";
		
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
		
		// The encoded path is appended directly to the server URL from the spec.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		// Disabled parameters are left out of the URL entirely. For example, with only limit
		// enabled at 50, the URL ends in "?limit=50"; OkHttp encodes each value.
		if (nodeSettings.cardFieldIdsEnabled()) {
			urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
		}
		if (nodeSettings.afterIdEnabled()) {
			urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
		}
		if (nodeSettings.beforeIdEnabled()) {
			urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
		}
		if (nodeSettings.orderEnabled()) {
			urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
		}
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		final HttpUrl url = urlBuilder.build();
		
		// A GET carries no body, so null is passed to method().
		RequestBody requestBody = null;
		
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec adds its own interceptors before the logging interceptor is attached.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = 
			new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		// BODY level logs headers and bodies. The value of the X-cb-user-key header is masked in
		// those logs.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();
		
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		
		// Asks for JSON; the same type is passed to the mapper so that it parses what was
		// requested.
		requestBuilder.header("accept", getResponseType());
		
		final Request request = requestBuilder.build();
		
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		
		// Blocks until the response arrives.
		final Response response = call.execute();
		
		// Failures include the status code and, when it is non-empty, the response body in the
		// message.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		
		// The mapper selected in the settings decides the table layout.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());
		
		// The input config object is forwarded unchanged as the second output.
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
	 * Validation failures are replaced by one generic message asking the user to configure the
	 * node. The output spec comes from the mapper for the JSON response type.
	 */
	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		
		try {
			nodeSettings.validateSettings();
		} catch(InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
				.getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) 
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) 
			throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * Nothing is checked here, so bad settings only surface in configure.
	 */
	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do, validation is done in configure()
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}

	/**
	 * Fixed to JSON for both the accept header and the mapper calls.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
