/*
 * Fetches one thread run over HTTP and returns the response as a table. execute takes the base URL
 * and extra interceptors from a ConfigPortObjectSpec on the first input port, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input ports, fills the thread and run ids into
 * the path, and sends a GET with accept and OpenAI-Beta headers. A 2xx response is turned into a
 * table by the ResponseMapper chosen in the settings; any other status becomes an IOException.
 * configure validates the same settings and asks the same mapper for the output spec, and when an
 * input port exists its object or spec is passed through as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.getrun;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * Node model of the "GetRun" node, which gets a thread run.
 *
 */
class GetRunNodeModel extends NodeModel {
    
    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(GetRunNodeModel.class);
        
	/**
	 * Filled by loadValidatedSettingsFrom and read by configure and execute.
	 */
	private final GetRunNodeSettings nodeSettings = new GetRunNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetRunNodeModel(final PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
    	
		// Input 0's spec is cast directly, so a connected input must carry a ConfigPortObjectSpec.
		final ConfigPortObjectSpec configPortObjectSpec =
				getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		String serverUrl = configPortObjectSpec.getUrl();
		
		String path = "/threads/{thread_id}/runs/{run_id}";
		// Each id goes through Utils.encodeUrlPathComponent before replacing its placeholder;
		// String.valueOf would turn a null id into the text "null".
		path = path.replace("{thread_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.threadId())));
		path = path.replace("{run_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.runId())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

		HttpUrl url = urlBuilder.build();

		// GET carries no body; OkHttp rejects a non-null body for GET.
		RequestBody requestBody = null;

		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Interceptors from the config spec are added before the logging interceptor is
		// registered.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logs full request and response bodies at debug level; as a network interceptor it sees
		// the headers actually sent.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();

		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		// The same media type is later handed to the mapper to read the body.
		requestBuilder.header("accept", getResponseType());
		requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

		Request request = requestBuilder.build();

		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the server answers or the call fails.
		final Response response = call.execute();

		// OkHttp counts statuses 200 to 299 as successful.
		if (response.isSuccessful()) {
			final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
			// Output array length follows the port count, mirroring configure.
			return getNrInPorts() == 0 ?
					new PortObject[] { responseTable } :
					new PortObject[] { responseTable, inObjects[0] };
		} else {
			String message = "Encountered HTTP status " + response.code();
			// The error body is appended when non-empty, e.g. "Encountered HTTP status 404:
			// {...}".
			String responseString = response.body().string();
			if (responseString != null && !responseString.isEmpty()) {
				message += ": " + responseString;
			}
			throw new IOException(message);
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
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The detailed validation message is replaced by one generic prompt to configure the
			// node.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// Throws NoSuchElementException if the stored result format matches no mapper.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		return getNrInPorts() == 0 ?
				new PortObjectSpec[] { responseSpec } :
		new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
		// Writes the current settings unchanged, without validating them.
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
        // Overwrites every field, using defaults for absent keys.
        nodeSettings.loadSettingsFrom(settings);
    }
    
	private String getResponseType() {
		// Constant media type used for both the accept header and the mapper.
		return "application/json";
	}

}
