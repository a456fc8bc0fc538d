/*
 * Sends one HTTP GET to the unique page loads path on the server named by the incoming config port
 * and turns the reply into a table. The request can carry an optional endpoint query parameter.
 * configure validates the settings and derives the output specs from the chosen response mapper.
 * execute builds the URL, the OkHttp client and the request, fails on any non-success status, and
 * hands the response to the same mapper. The incoming config object is passed on unchanged as the
 * second output.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuniquepageloads;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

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
 * This is the model implementation of GetUniquePageLoads.
 */
class GetUniquePageLoadsNodeModel extends NodeModel {
	
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetUniquePageLoadsNodeModel.class);

	/**
	 * This settings object is filled by loadValidatedSettingsFrom, read by configure and execute,
	 * and written by saveSettingsTo.
	 */
	private final GetUniquePageLoadsNodeSettings nodeSettings;
    
    /**
     * Constructor for the node model.
     */
    protected GetUniquePageLoadsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new GetUniquePageLoadsNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	
    	final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config spec supplies the server. Otherwise the spec of
		// the first input object does.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/v1/info/load/unique";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // The query parameter is added only when the endpoint checkbox was ticked.
        if (nodeSettings.endpointEnabled()) {
            urlBuilder.addQueryParameter("endpoint", String.valueOf(nodeSettings.endpoint()));
        }

        HttpUrl url = urlBuilder.build();
        // A GET carries no body, so null is passed to method below.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

		// Lets the config spec add its own interceptors to the client builder before the client is
		// built.
		configPortObjectSpec.addInterceptors(clientBuilder);
		
		// Logs the headers and bodies of requests and responses at debug level, with the X-API-KEY
		// header value hidden in the log.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("X-API-KEY");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();

		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);

		// The accept header and the mapper both take getResponseType, so they agree on the
		// expected type.
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		final Response response = call.execute();
		// A non-success status becomes an IOException that carries the status code and any
		// non-empty body text. For example, a 404 with body "missing" gives "Encountered HTTP
		// status 404: missing".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The selected mapper reads the successful response into a table created through the
		// execution context.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

		// The output array mirrors the one built in configure.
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
		} catch (final InvalidSettingsException e) {
			// Any validation failure is replaced by one generic message that asks the user to
			// configure the node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

    	// The output spec comes from the mapper and the response type alone, without contacting
    	// the server.
    	final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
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
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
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
    	// Validation is done in the configure method.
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
     * Always the wildcard type, so the request accepts any media type the server returns.
     */
    private String getResponseType() {
		return "*/*";
	}
}
