/*
 * Runs the lookup as one HTTP GET, taking the server URL and extra client interceptors from the
 * incoming config port spec. Entity and card ids are URL-encoded into the path, and each optional
 * query parameter is added only when its enabled flag is set. The response is logged at debug
 * level with one header redacted, checked for success, and converted into a table by the response
 * mapper chosen in the settings. configure checks the same settings and returns the mapper's table
 * spec. When there is an input port, its object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupeventssinglecard;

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
 * This is the model implementation of Lookup Events Single Card.
 * The Lookup Events Single Card operation enables you to get a specified card for a specified event. Each event has a set of cards, which include information such as event_details and participants
 *
 */
class LookupEventsSingleCardNodeModel extends NodeModel {

    /**
     * Receives the HTTP logging interceptor's lines at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LookupEventsSingleCardNodeModel.class);

    /**
     * Shared by configure, execute and the settings load and save methods;
     * loadValidatedSettingsFrom replaces its contents.
     */
    private final LookupEventsSingleCardNodeSettings nodeSettings;

	/**
	 * Constructor for the node model.
	 */
	protected LookupEventsSingleCardNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
		nodeSettings = new LookupEventsSingleCardNodeSettings();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
	    final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, a default spec supplies the URL and interceptors; otherwise the
		// upstream config port's spec does.
		if(getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final String serverUrl = configPortObjectSpec.getUrl();
		// Each placeholder is replaced by the encoded id; String.valueOf turns a null id into the
		// text "null" rather than failing.
		String path = "/entities/events/{entity_id}/cards/{card_id}";
		path = path.replace("{entity_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.entityId())));
		path = path.replace("{card_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.cardId())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// For example, with only limitEnabled set and limit 10, the URL gains just "?limit=10";
		// parameters whose flag is cleared are never sent.
		if(nodeSettings.cardFieldIdsEnabled()) {
			urlBuilder.addQueryParameter("card_field_ids", String.valueOf(nodeSettings.cardFieldIds()));
		}
		if(nodeSettings.afterIdEnabled()) {
			urlBuilder.addQueryParameter("after_id", String.valueOf(nodeSettings.afterId()));
		}
		if(nodeSettings.beforeIdEnabled()) {
			urlBuilder.addQueryParameter("before_id", String.valueOf(nodeSettings.beforeId()));
		}
		if(nodeSettings.orderEnabled()) {
			urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
		}
		if(nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
        final HttpUrl url = urlBuilder.build();


        // GET carries no body, and OkHttp's Request.Builder.method rejects a non-null body for
        // GET, so this must stay null.
        final RequestBody requestBody = null;


		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// The config spec adds its interceptors first; the logging interceptor is added as a
		// network interceptor, so it logs requests after they have passed through them, including
		// any headers they add.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor
		    = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // With BODY level, headers are logged too; the value of this header is masked in the log
        // output.
        loggingInterceptor.redactHeader("X-cb-user-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The same response type is passed to the mapper below, so the requested format and the
		// parsing agree.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
        // Blocks until the server answers; the node fails if the call throws.
        final Response response = call.execute();
		// A non-2xx status becomes an IOException carrying the status code and, if there is one,
		// the response body text, which fails the node.
		if(!response.isSuccessful()) {
		    String message = "Encountered HTTP status " + response.code();
		    String bodyString = response.body().string();
		    if(bodyString != null && !bodyString.isEmpty()) {
		        message += ": " + bodyString;
		    }
		    throw new IOException(message);
		}

		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
				getResponseType());

		// The number of outputs matches what configure returns for the same port count.
		if (getNrInPorts() == 0) {
			return new PortObject[]{responseTable};
		} else {
            return new PortObject[]{responseTable, inObjects[0]};
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
	    try {
	        // Any validation failure is replaced with a generic "please configure" message, hiding
	        // the specific cause.
	        nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

		// The output spec comes from the mapper and the response type alone, so it is known
		// without contacting the server.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[]{responseSpec};
		} else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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
		// No separate check runs before loading, since validateSettings here is empty.
		nodeSettings.loadSettingsFrom(settings);
	}

    /**
     * One fixed media type is used both for the accept header and for choosing how the mapper
     * builds its table.
     */
    private String getResponseType() {
        return "application/json";
    }
}
