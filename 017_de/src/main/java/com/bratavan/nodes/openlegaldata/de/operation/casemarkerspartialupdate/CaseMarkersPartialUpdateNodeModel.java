/*
 * Sends a PATCH request for one case marker to the server URL followed by "/case_markers/{id}/",
 * using the JSON body from the settings and an accept header set to the chosen response type. The
 * selected response mapper then turns the reply into a data table. An optional config port
 * supplies the server URL and client interceptors and is passed through unchanged as a second
 * output. When no input port exists, ConfigPortObjectSpec.DEFAULT is used. configure validates the
 * settings and predicts the output table spec from the same mapper, so the output ports have the
 * same shape before and after execution.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casemarkerspartialupdate;

import com.bratavan.nodes.openlegaldata.de.Utils;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * This is the model implementation of CaseMarkersPartialUpdate.
 * Partial update CaseMarkers
 *
 */
class CaseMarkersPartialUpdateNodeModel extends NodeModel {


    private static final NodeLogger LOGGER = NodeLogger.getLogger(CaseMarkersPartialUpdateNodeModel.class);

	/**
	 * Filled by loadValidatedSettingsFrom; both configure and execute read from it.
	 */
	private final CaseMarkersPartialUpdateNodeSettings nodeSettings =
            new CaseMarkersPartialUpdateNodeSettings();



    /**
     * Constructor for the node model.
     */
    protected CaseMarkersPartialUpdateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

    	ConfigPortObjectSpec configPortObjectSpec;

    	// Zero input ports means the node was built without a config port, so the default
    	// configuration supplies the URL.
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
    	}

    	final String serverUrl = configPortObjectSpec.getUrl();

        var path = "/case_markers/{id}/";
        // The id is stringified and path-encoded before substitution; with id 42 the path becomes
        // "/case_markers/42/".
        path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.id())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        var url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body text is sent exactly as entered, with an application/json content type.
        requestBody = RequestBody.create(nodeSettings.body(),
        		MediaType.parse("application/json"));

        final var clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the logging interceptor
        // is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // Request and response bodies are logged at debug level through the node logger, with the
        // Authorization header value redacted.
        final var loggingInterceptor = new HttpLoggingInterceptor(
        		LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final var client = clientBuilder.build();
        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("PATCH", requestBody);
        // The accept header is the selected response type, which is also what the mapper is told
        // to parse.
        requestBuilder.header("accept", getResponseType());

        var request = requestBuilder.build();
        var call = client.newCall(request);

        exec.setProgress("Receiving response");
        final var response = call.execute();

        // For any non-2xx status, the response body is appended to the error; a 404 with body "Not
        // found" yields "Encountered HTTP status 404: Not found".
        if (!response.isSuccessful()) {
        	var message = "Encountered HTTP status " + response.code();
        	final var bodyString = response.body().string();
        	if (null != bodyString && !bodyString.isEmpty()) {
        		message += ": " + bodyString;
        	}
        	throw new IOException(message);
        }
		// The mapper chosen by the result format setting converts the successful response into the
		// output table.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		else {
			// The output order is the response table first, then the unchanged config port object.
			return new PortObject[] { responseTable, inObjects[0] };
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
    	// Any validation failure is replaced by a generic message asking the user to configure the
    	// node.
    	try {
    		this.nodeSettings.validateSettings();
    	} catch (InvalidSettingsException ex) {
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}
        // Deriving the spec from the mapper lets downstream nodes see the columns before
        // execution.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    /**
     * The selected response type drives both the accept header and the mapper's parsing.
     */
    private String getResponseType() {
    	return nodeSettings.responseType();
    }

}
