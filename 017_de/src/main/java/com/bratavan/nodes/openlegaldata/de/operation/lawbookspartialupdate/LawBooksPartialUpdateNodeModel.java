/*
 * Runs the node. It takes the server URL and client interceptors from an optional configuration
 * input port and sends the configured JSON body as an HTTP PATCH to /law_books/{id}/ with OkHttp.
 * The response is turned into a table by the mapper named in the settings. configure derives the
 * output spec from that same mapper, so the declared columns match what execute produces. When an
 * input port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookspartialupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

/**
 * {@link NodeModel} that partially updates a law book via an HTTP PATCH request.
 */
class LawBooksPartialUpdateNodeModel extends NodeModel {

    /**
     * Receives the HTTP request and response log lines that the logging interceptor in execute
     * writes at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(LawBooksPartialUpdateNodeModel.class);

    private final LawBooksPartialUpdateNodeSettings nodeSettings = new LawBooksPartialUpdateNodeSettings();

    protected LawBooksPartialUpdateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}
	
    /** {@inheritDoc} */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		// Read ports configuration
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config spec supplies the URL. Otherwise the spec of port
		// 0 is cast, so that port must carry a ConfigPortObjectSpec.
		if (getNrInPorts() == 0)
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		else
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		String serverUrl = configPortObjectSpec.getUrl();

		// Create request
		String path = "/law_books/{id}/";
		// The id is encoded as a single path segment; for example, id 42 gives "/law_books/42/".
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
		// HttpUrl.parse returns null for a string it cannot parse, so the server URL must be an
		// absolute http or https URL for newBuilder to succeed.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody;
		requestBody = RequestBody.create(new byte[0], null);
		// The configured body text is sent as-is with the application/json media type; it is not
		// checked against any schema here.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors supplied by the config spec are added to the builder before it is built, so
		// they apply to every call of this client.
		configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				(String message) -> LOGGER.debug(message));
		// BODY level logs headers and bodies at debug level; the Authorization header value is
		// redacted from the log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
    	Request.Builder requestBuilder = new Request.Builder();
    	requestBuilder.url(url);

		// Send request
		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);
		// The accept header uses the same response type that is later handed to the mapper, so the
		// server's format and the parsing agree.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// A synchronous call that blocks until the response arrives; network failures throw
		// IOException and fail the node.
		Response response = call.execute();

		// Handle response
		if (!response.isSuccessful()) {
			// For a non-2xx status the body is appended when non-empty, for example "Encountered
			// HTTP status 404: {...}".
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty())
				message += ": " + bodyString;
			throw new IOException(message);
		}

		// Create output port objects and return
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		// The output layout mirrors configure: the response table first, then the config port
		// object when there is one.
		if (getNrInPorts() == 0)
			return new PortObject[] { responseTable };
		else
			return new PortObject[] { responseTable, inObjects[0] };
	}
	
	/** {@inheritDoc} */
    @Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced with a generic message that asks the user to
		// configure the node.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// getResponseMapper throws NoSuchElementException if the stored identifier matches no
		// mapper in MAPPERS.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0)
			return new PortObjectSpec[] { responseSpec };
		else
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}
	
    /** {@inheritDoc} */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // do nothing
    }

    /** {@inheritDoc} */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // do nothing
    }
    
    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // do nothing
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings performs no checks, so the values are loaded exactly as stored; missing
        // keys get defaults.
        nodeSettings.loadSettingsFrom(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void reset() {
        // do nothing
    }

	/**
	 * The accept header, the output spec and the table mapping all read the response type from
	 * here.
	 */
	private String getResponseType() {
		return nodeSettings.responseType();
	}
}
