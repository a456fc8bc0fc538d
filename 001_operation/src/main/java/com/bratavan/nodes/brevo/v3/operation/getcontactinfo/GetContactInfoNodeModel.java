/*
 * Runs one HTTP GET for a contact. It takes the base URL and client interceptors from the incoming
 * config port spec, substitutes the identifier into the path and adds only the enabled date query
 * parameters. It sends the request with OkHttp and turns a successful body into a table through
 * the ResponseMapper chosen in the settings. configure predicts the output spec with the same
 * mapper and media type, so execute's table matches it. The settings object is shared state:
 * loadValidatedSettingsFrom fills it and saveSettingsTo writes it back.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactinfo;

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

/**
 * This is the model implementation of BrevoOperation.
 * Get a contact’s details.
 *
 */
class GetContactInfoNodeModel extends NodeModel {

	/**
	 * Also receives the full HTTP exchange from the logging interceptor, at debug level.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetContactInfoNodeModel.class);

	// the settings which are stored and retrieved
	// (from the dialog or from a settings file)
	private final GetContactInfoNodeSettings nodeSettings = new GetContactInfoNodeSettings();

	/**
	 * Constructor for the node model.
	 */
	protected GetContactInfoNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port the default config spec is used; otherwise the first input's spec
        // is cast to ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/contacts/{identifier}"; {
    		// String.valueOf turns a null identifier into the text "null", which is then encoded
    		// into the path.
    		String value = String.valueOf(nodeSettings.identifier());
    		path = path.replace("{identifier}", Utils.encodeUrlPathComponent(value));
    	}
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL fails
        // here with NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder(); {
    		// Each date is added only when its checkbox was set; a disabled date is omitted even
    		// if text was entered, and addQueryParameter encodes the value.
    		if (nodeSettings.startDateEnabled()) {
    			urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
    		}
    		if (nodeSettings.endDateEnabled()) {
    			urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
    		}
    	}
        final HttpUrl url = urlBuilder.build();
        // Stays null because OkHttp rejects a body on GET.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors go on first as application interceptors. The logging
        // interceptor is added as a network interceptor, so it logs the request as it goes over
        // the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logging interceptor
    	final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
    	loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    	// BODY level logs headers and bodies, so the api-key header value is masked in the log.
    	loggingInterceptor.redactHeader("api-key");
    	clientBuilder.addNetworkInterceptor(loggingInterceptor);

    	final OkHttpClient client = clientBuilder.build();
    	final Request.Builder requestBuilder = new Request.Builder();
    	requestBuilder.url(url);
    	exec.setProgress("Sending request");
    	requestBuilder.method("GET", requestBody);

    	// The same media type is handed to the mapper below, so the accept header and the parsing
    	// agree.
    	requestBuilder.header("accept", getResponseType());

    	final Request request = requestBuilder.build();
    	final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
    	// Blocks until the server answers; connection failures throw IOException and fail the
    	// node.
    	final Response response = call.execute();

        // For a non-2xx status the server's body is appended; for example, a 404 with body "x"
        // yields "Encountered HTTP status 404: x".
        if (!response.isSuccessful()) {
        	String message = "Encountered HTTP status " + response.code();
        	// append the error body to the message
        	final String body = response.body().string();
        	if (body != null && !body.isEmpty()) {
        		message += ": " + body;
        	}
        	throw new IOException(message);
        }

        // response body as table
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

        // The output count mirrors configure: the table alone, or the table followed by the
        // passed-through config port.
        if (getNrInPorts() == 0) {
            return new PortObject[]{ responseTable }; // without inputs
        } else {
            return new PortObject[]{ responseTable, inObjects[0] }; // pass through config port object
        }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message telling the user to configure
		// the node.
		try {
			// check settings
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Uses the same mapper and media type as execute, so downstream nodes see the columns the
		// table will have.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(this.getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{ responseSpec }; // without inputs
        } else {
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] }; // pass through config port object
        }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do ...
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
			throws IOException, CanceledExecutionException {
		// nothing to do ...
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
	    // Writes the shared settings object, which loadValidatedSettingsFrom fills.
	    nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// no validation needed
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// validateSettings above accepts anything, so this load is the only step that reads the
		// stored values.
		nodeSettings.loadSettingsFrom(settings);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reset() {
		// nothing to do ...
	}

    /**
     * The only media type this node requests and parses; it feeds both the accept header and the
     * mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
