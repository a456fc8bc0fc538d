/*
 * Sends a PUT request to /v3/glossaries/{id}/dictionaries on a server taken from an optional
 * config input port, using the JSON body from settings. configure validates the settings and
 * derives the output table spec from the selected response mapper. execute builds an OkHttp client
 * with the port's interceptors plus a debug logger, sends the request, and turns the response into
 * a table with the same mapper. When an input port exists, its object or spec is passed through as
 * a second output.
 */
package com.bratavan.nodes.deepl.v2.operation.replacedictionary;

import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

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
 * Node model of the "Replace Dictionary" node.
 */
class ReplaceDictionaryNodeModel extends NodeModel {
    
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ReplaceDictionaryNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute both read it.
     */
    private final ReplaceDictionaryNodeSettings nodeSettings = new ReplaceDictionaryNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ReplaceDictionaryNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input ports, ConfigPortObjectSpec.DEFAULT supplies the URL and interceptors.
		// Otherwise port 0 must carry a ConfigPortObjectSpec, or the cast throws
		// ClassCastException.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/v3/glossaries/{glossary_id}/dictionaries";
		// The ID is path-encoded before it is substituted, so characters such as "/" cannot add
		// path segments. configure has already rejected a null or empty ID.
		path = path.replace("{glossary_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.glossaryId())));
		

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
	
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[] {});
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The port's interceptors are application interceptors, and the logger is added as a
		// network interceptor, so OkHttp runs it after them and it logs any headers they add.
		configPortObjectSpec.addInterceptors(clientBuilder);

		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level logs the full request and response bodies as well as the headers, at debug
		// level.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		
		
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		// The Accept header uses the same media type that configure and the mapper use, so the
		// response matches the spec declared there.
		requestBuilder.method("PUT", requestBody);
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// This call blocks. Network failures throw IOException out of execute and fail the node.
		Response response = call.execute();

		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// A 404 with body {"message":"x"} gives "Encountered HTTP status 404:
			// {"message":"x"}"; with an empty body the message ends after the code.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

        // The mapper and response type are the same ones configure used, so the table fits the
        // spec it declared.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The length of the output array must match what configure returned: one table, plus the
        // passed-through config when there is an input port.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        
        return new PortObject[]{responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is dropped, so the user sees only this generic
            // prompt.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
    	
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    	// validateSettings is empty, so the values are taken unchecked here and any problems show
    	// up later in configure.
    	nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

	/**
	 * The one media type used for both the Accept header and the mapper's spec and table.
	 */
	private String getResponseType() {
		return "application/json";
	}

}
