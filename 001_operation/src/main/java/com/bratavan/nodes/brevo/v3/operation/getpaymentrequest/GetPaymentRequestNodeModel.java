/*
 * Sends one HTTP GET for a payment request and turns the response into a data table. configure
 * validates the settings and derives the output spec from the chosen mapper. execute takes the
 * server URL and interceptors from the incoming config spec and appends the id path. It then sends
 * the request with OkHttp, raises IOException with the body text on a non-success status, and lets
 * the mapper build the table. The config input object is passed through unchanged as the second
 * output. One settings object is filled by loadValidatedSettingsFrom and written by
 * saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.getpaymentrequest;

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
 * This is the model implementation of GetPaymentRequest.
 *
 */
class GetPaymentRequestNodeModel extends NodeModel {

    //
    // STATIC PROPERTIES
    //

    /** The logger instance. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetPaymentRequestNodeModel.class);

    //
    // PROPERTIES
    //

    private final GetPaymentRequestNodeSettings nodeSettings = new GetPaymentRequestNodeSettings();

    //
    // CONSTRUCTOR
    //

    /**
     * Constructor for the node model.
     */
    protected GetPaymentRequestNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    //
    // EXECUTE
    //

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default connection spec is used and the result array later holds
        // only the table.
        if (getNrInPorts() == 0) {
            // No connection port: use the default connection spec
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Otherwise, get connection spec from input port
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }


        final var serverUrl = configPortObjectSpec.getUrl();

        String path = "/payments/requests/{id}";
        // The id goes through Utils.encodeUrlPathComponent before it replaces the {id}
        // placeholder. String.valueOf would turn a null id into the text "null", though configure
        // rejects a null id first.
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final var url = urlBuilder.build();

        // A GET carries no body, and OkHttp requires a null body for that method.
        RequestBody requestBody = null;

        
        // add interceptors (request and response preprocessors)
        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config's own interceptors are added to the builder before the logging interceptor,
        // which is registered separately as a network interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor((String message) -> {
            LOGGER.debug(message);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // At BODY level, headers and bodies are logged at debug level, and the api-key header
        // value is masked in those logs.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        // add the HTTP URL
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // create HTTP method and optional HTTP request body
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        
        // The same media type is handed to the mapper both here and in configure, so the table
        // built at execute matches the spec declared earlier.
        requestBuilder.header("accept", getResponseType());
        
        // execute request
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // The call blocks until the response arrives, and the progress messages only report the
        // stage.
        final var response = call.execute();

        // validate response
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // On failure the body is read fully so its text can be appended to the status, for
            // example "Encountered HTTP status 404: <body>".
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message = message + ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is chosen by the stored identifier, and it reads the response to build the
        // table.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            // If there is no input port, the output contains only the response table
            return new PortObject[] { responseTable };
        }
       	// The input config object is returned unchanged so that later nodes can reuse the same
       	// connection.
       	return new PortObject[] { responseTable, inObjects[0] };
    }

    //
    // CONFIGURE
    //

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure, whether from the id or the format, is reported with this one
            // generic message.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec is computed with the same response type that execute sends, so the declared
        // columns stay consistent.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) {
            // If there is no input port, the output contains only the response spec
            return new PortObjectSpec[] { responseSpec };
        }

        return new PortObjectSpec[] { responseSpec, inSpecs[0]};
    }

    //
    // LOAD/SAVE AND VALIDATE SETTINGS
    //

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
        // do nothing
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
        // do nothing
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings does nothing, so values are loaded as they are, and the required-value
        // checks happen in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // do nothing
    }
	
	/**
	 * The response type is fixed, and it drives both the accept header and the mapper.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
