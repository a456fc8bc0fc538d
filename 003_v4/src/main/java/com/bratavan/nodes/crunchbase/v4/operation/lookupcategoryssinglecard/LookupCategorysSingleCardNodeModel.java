/*
 * Sends one GET request to a REST endpoint that looks up a single card of a category entity, then
 * turns the response into a table. configure validates the settings and reports the output spec.
 * execute builds the URL from the config port's server URL, the two path ids and any enabled query
 * parameters, sends the call, and passes the body to the mapper chosen by the result format. When
 * an input port exists, its config object is also passed through as a second output, in both
 * configure and execute.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategoryssinglecard;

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
 * This is the model implementation of LookupCategorysSingleCard.
 * Looks up a specific Card information by its id.
 *
 */
class LookupCategorysSingleCardNodeModel extends NodeModel {

    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupCategorysSingleCardNodeModel.class);

    // the node settings
    private final LookupCategorysSingleCardNodeSettings nodeSettings = new LookupCategorysSingleCardNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected LookupCategorysSingleCardNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the DEFAULT spec supplies the server URL and interceptors; otherwise
        // the first input's spec does.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/entities/categories/{entity_id}/cards/{card_id}";
		
		// Each id is encoded before it replaces its placeholder, so characters in an id are not
		// read as path syntax. configure rejects null or empty ids before execution.
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
		
        // The server URL plus path must parse; HttpUrl.parse returns null for a string it cannot
        // parse, and newBuilder on the next line would then throw a NullPointerException.
        final HttpUrl parsedUrl = HttpUrl.parse(serverUrl + path);
        final HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();
        // An optional query parameter is added only when its enabled flag is set, whatever its
        // stored value. For example, with only limit enabled and set to 25, the URL ends in
        // "?limit=25". Parameters appear in the order of these checks.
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
        // OkHttp rejects a non-null body for GET, so the body stays null.
        final RequestBody requestBody = null;
        final okhttp3.OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added first; the logging interceptor then goes on as
        // a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((message) -> {
        	LOGGER.debug(message);
        });
        // BODY level writes full request and response bodies to the debug log; redacting
        // X-cb-user-key keeps that header's value out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same type is passed to the response mapper, so the accepted format and the parsed
        // format match.
        requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any non-2xx status fails the node. For example, a 404 with body "{}" gives "Encountered
		// HTTP status 404: {}"; an empty body leaves only the status.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The number of outputs here must match what configure returns for the same port layout.
		if (this.getNrInPorts() == 0) {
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
			// A failure on any required field is replaced by one generic message, so the specific
			// field named by validateSettings is not shown.
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
        // The spec comes from the same mapper that builds the table in execute, so the two agree
        // as long as resultFormat does not change between the calls.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
		// Settings are loaded without checks here; required values are checked in configure.
		nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The single media type used for both the accept header and response mapping.
     */
    private String getResponseType() {
    	return "application/json";
    }
}
