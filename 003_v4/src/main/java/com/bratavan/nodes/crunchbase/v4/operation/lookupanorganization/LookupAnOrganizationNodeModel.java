/*
 * Looks up one organization over HTTP and returns the response as a table. execute builds a GET
 * URL from the base URL of the incoming config port, the encoded entity id and any enabled query
 * parameters. It then adds the config spec's interceptors plus a debug body logger to an OkHttp
 * client and sends the request. A status outside the success range becomes an IOException;
 * otherwise the selected response mapper turns the response into a table. configure asks the same
 * mapper for the table spec, and the input config object is passed through to the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanorganization;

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
 * The {@link NodeModel} of the node.
 */
class LookupAnOrganizationNodeModel extends NodeModel {

	/** {@link NodeLogger} for this node class. */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupAnOrganizationNodeModel.class);

	/** The node settings of this node. */
	private final LookupAnOrganizationNodeSettings nodeSettings = new LookupAnOrganizationNodeSettings();

	/** The node models in- and output ports are defined in the factory. */
	protected LookupAnOrganizationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
    		throws Exception {
		// Without an input port, ConfigPortObjectSpec.DEFAULT provides the server URL and
		// interceptors instead.
		ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0)
	    		? ConfigPortObjectSpec.DEFAULT
	    		: (ConfigPortObjectSpec)inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();
	    String path = "/entities/organizations/{entity_id}";
        path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
        // The path is appended to serverUrl as plain text, so any base path must already be part
        // of serverUrl. If the joined string is not a valid http or https URL, HttpUrl.parse
        // returns null and newBuilder throws a NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Query parameters are added only when their flag is enabled, and addQueryParameter
        // percent-encodes the value.
        if (nodeSettings.fieldIdsEnabled()) {
            urlBuilder.addQueryParameter("field_ids", String.valueOf(nodeSettings.fieldIds()));
        }
        if (nodeSettings.cardIdsEnabled()) {
            urlBuilder.addQueryParameter("card_ids", String.valueOf(nodeSettings.cardIds()));
        }
        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body for GET, so the body stays null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config interceptors are added as application interceptors and the logger as a
        // network interceptor, so the logger runs last and sees the headers they add. It logs full
        // bodies at debug level with the X-cb-user-key value hidden.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER .debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header uses the same type string that is later passed to the mapper.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // For example, a 404 response with a JSON body produces "Encountered HTTP status 404: "
        // followed by the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
        	return new PortObject[] { responseTable };
        }
        // The input config object is passed on unchanged, so later nodes can reuse the same
        // connection settings.
        return new PortObject[]{ responseTable, inObjects[0] };
    }

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Validate the settings
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// Any validation failure is replaced by a single generic message that asks the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec comes from the same mapper and response type that execute uses, so the spec
		// declared here matches the table produced at execution.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] { responseSpec };
        }
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	/**
	 * The node keeps no internal state between runs, so there is nothing to load or save.
	 */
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
	 * The incoming settings are not pre-checked. Checks happen later, in configure and in the
	 * dialog.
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
	 * One JSON media type serves both the accept header and the mapper calls in execute and
	 * configure.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
