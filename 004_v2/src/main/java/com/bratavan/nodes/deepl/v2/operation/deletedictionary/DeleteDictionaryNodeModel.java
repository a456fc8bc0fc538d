/*
 * Runs the delete-dictionary node: configure checks that the settings are complete and announces
 * the output spec from the chosen response mapper, and execute sends one HTTP DELETE to the
 * glossary's dictionaries path with the source and target languages as query parameters. The
 * server URL and extra client interceptors come from the input config port when there is one,
 * otherwise from ConfigPortObjectSpec.DEFAULT. A non-success status becomes an IOException; a
 * successful response is turned into a table by the mapper, and the input config object, if
 * present, is passed through as a second output.
 */
package com.bratavan.nodes.deepl.v2.operation.deletedictionary;

import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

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
 * This is the model implementation of DeleteDictionary.
 * Deletes a dictionary in the specified glossary.
 *
 */
class DeleteDictionaryNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteDictionaryNodeModel.class);
    
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute.
     */
    private final DeleteDictionaryNodeSettings nodeSettings = new DeleteDictionaryNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteDictionaryNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {
		// access input port (if present)
		final ConfigPortObjectSpec configPortObjectSpec;
		// Nodes built without input ports fall back to the default config; with a port, its spec
		// supplies the URL and interceptors. The same check decides the shape of the output array
		// at the end.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0]
					.getSpec();
		}
		String serverUrl = configPortObjectSpec.getUrl();
		
		// build URL
    	String path = "/v3/glossaries/{glossary_id}/dictionaries";
		// String.valueOf turns a null ID into the text "null"; configure's validation rejects a
		// null ID before execute normally runs.
		path = path.replace("{glossary_id}",
				Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.glossaryId())));
    	HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
	    // addQueryParameter encodes the values itself; with the default settings both parameters
	    // are "da".
	    urlBuilder.addQueryParameter("source_lang", String.valueOf(nodeSettings.sourceLang()));
	    urlBuilder.addQueryParameter("target_lang", String.valueOf(nodeSettings.targetLang()));
		HttpUrl url = urlBuilder.build();
		
		// collect body parts
		RequestBody requestBody = null;
        
		OkHttpClient.Builder clientBuilder = new OkHttpClient()
				.newBuilder();
        // The logging interceptor below is a network interceptor, so it records the request as
        // sent on the wire, after the interceptors added here from the config port have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		// BODY level writes full request and response bodies to the debug log.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
        exec.setProgress("Sending request");
		requestBuilder.method("DELETE", requestBody);
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
        exec.setProgress("Receiving response");
		// Blocks until the response arrives; network failures surface as IOException and fail the
		// node.
		Response response = call.execute();
		
		// For a failed status the error body is read and appended, e.g. "Encountered HTTP status
		// 404: <body>"; nothing is appended when the body is empty.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);

		}

		// The mapper chosen by resultFormat builds the table from the response; configure
		// announced its spec from the same mapper and response type, so the two agree.
		BufferedDataTable responseTable =
				nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The incoming config object is forwarded unchanged as the second output.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	/**
     * {@inheritDoc}
     */
    @Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {

    	try {
    		// Any validation failure is replaced by one generic message, so the specific missing
    		// field is not reported here.
    		nodeSettings.validateSettings();
    	} catch (InvalidSettingsException e) {
    		throw new InvalidSettingsException("Missing configuration – please configure the node.");
    	}

		DataTableSpec responseSpec =
				nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			// Mirrors execute: the input spec is passed through as the second output spec.
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
	}
    
    /**
     * Passed to both getSpec and getTable, so configure and execute ask the mapper for the same
     * response type.
     */
    private String getResponseType() {
    	return "";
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
    	this.nodeSettings.saveSettingsTo(settings);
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
		// Replaces all four values; keys absent from the settings fall back to the defaults given
		// in loadSettingsFrom.
		this.nodeSettings.loadSettingsFrom(settings);
    }
    
}
