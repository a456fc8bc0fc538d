/*
 * Sends one POST request to the configured server's /vector_stores path with the JSON body from
 * the settings. A successful response is turned into a table by the selected response mapper. The
 * connection settings come from the first input port's ConfigPortObjectSpec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. When an input exists, it is passed
 * through unchanged as a second output. configure and execute both use the same mapper and
 * response type, so the spec that configure declares matches the table that execute returns.
 */
package com.bratavan.nodes.openai.v1.operation.createvectorstore;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class CreateVectorStoreNodeModel extends NodeModel {
	
    private final static NodeLogger LOGGER = NodeLogger.getLogger(CreateVectorStoreNodeModel.class); 

    /**
     * Filled by loadValidatedSettingsFrom; configure and execute both read the body, the beta
     * value and the mapper from this instance.
     */
    private final CreateVectorStoreNodeSettings nodeSettings = new CreateVectorStoreNodeSettings();

    protected CreateVectorStoreNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		
    	ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			// The cast assumes the first input's spec is a ConfigPortObjectSpec.
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/vector_stores";
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		
		HttpUrl url = urlBuilder.build();
		
		// case: POST/PUT
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        
		// case: POST/PUT (json)
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        @SuppressWarnings("resource")
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        configPortObjectSpec.addInterceptors(clientBuilder);
        
		// At BODY level, headers and full request and response bodies go to the debug log.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");

		// case: POST/PUT
        requestBuilder.method("POST", requestBody);
        
		// The accept header, the mapper's table and the spec from configure all take their type
		// from getResponseType, so they stay consistent.
		requestBuilder.header("accept", getResponseType());
        // String.valueOf turns a null setting into the text "null" instead of throwing.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		exec.setProgress("Receiving response");
		// Blocks until the response headers arrive; the mapper then reads the body.
		Response response = call.execute();
		// isSuccessful covers status codes 200 to 299.
		if (response.isSuccessful()) {
			BufferedDataTable responseTable = nodeSettings.getResponseMapper()
					.getTable(exec, response, getResponseType());
			// The output layout must match the specs returned by configure: the table alone, or
			// the table followed by the passed-through input.
			if (getNrInPorts() == 0) {
				return new PortObject[] { responseTable };
			} else {
				return new PortObject[] { responseTable, inObjects[0] };
			}
		} else {
			// For example, status 400 with body "{...}" gives "Encountered HTTP status 400:
			// {...}". The IOException makes the node's execution fail.
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific reason is replaced by a generic message, so a schema failure and an
			// empty field look the same at this point.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// Throws NoSuchElementException when the stored result format matches no mapper.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
    	nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
    
    /**
     * A single fixed type is shared by the accept header, the output spec and the table
     * conversion.
     */
    private String getResponseType() {
    	return "application/json";
    }
    
}
