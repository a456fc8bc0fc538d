/*
 * Fetches the record of a single file by id with one HTTP GET and turns the reply into a KNIME
 * table. execute takes the connection spec from the optional first input port, or a default when
 * there are no inputs, builds the URL from its base plus the encoded file id, and sends the
 * request synchronously through a client carrying the spec's interceptors and a debug logger. A
 * status outside 2xx becomes an IOException that includes the body text. configure validates
 * settings and asks the selected mapper for the output spec; with an input port, both methods
 * forward the incoming connection object as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.retrievefile;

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

class RetrieveFileNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(RetrieveFileNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and only read by configure and execute.
     */
    private final RetrieveFileNodeSettings nodeSettings = new RetrieveFileNodeSettings();
    
    protected RetrieveFileNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

	@Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The input port count is fixed by the constructor; with none, no connection spec exists
        // and the default is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // Assumes the first input port carries a ConfigPortObjectSpec; another spec type fails
            // this cast with ClassCastException.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
    	
        // create path and map variables
        String path = "/files/{file_id}";
        // String.valueOf turns a null id into the text null before encoding, so the id must be
        // validated before this point.
        path = path
        .replace("{file_id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));

        // The path is joined to the spec URL by plain concatenation; HttpUrl.parse returns null
        // for a string it cannot parse.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        
        // GET request without body
        RequestBody requestBody = null;
        // Each execution builds its own client, so no connection settings carry over between runs.
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec adds its own interceptors to the builder before the logger is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs request and response lines, headers and full bodies at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep the API key out of the log
        loggingInterceptor.redactHeader("Authorization");

        // A network interceptor sees the request as sent, including headers added by earlier
        // interceptors, hence the redaction of Authorization.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        // create HTTP request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // OkHttp rejects a non-null body for GET, so the body stays null.
        requestBuilder.method("GET", requestBody);
        // The same media type goes to the mapper below, keeping the requested and parsed formats
        // in step.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a connection failure throws IOException here.
        Response response = call.execute();

        // isSuccessful covers status codes 200 to 299 only.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            // string() reads the whole body and closes it.
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper selected by the stored identifier turns the successful response into the
        // output table.
        BufferedDataTable responseTable =  nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // Output count follows input count: with a connection input, that object is passed on as
        // the second output for chaining.
        if (getNrInPorts() == 0) {
        	return new PortObject[]{responseTable };
        } else {
        	return new PortObject[]{responseTable, inObjects[0] };
        }
    }
 
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, hiding which field was
            // missing.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The output spec depends only on the mapper and media type, without sending any request.
        DataTableSpec responseSpec =  nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
        	return new PortObjectSpec[] {responseSpec };
        } else {
        	return new PortObjectSpec[] {responseSpec, inSpecs[0] };
        }
    }

    /**
     * Only settings are kept, so there is nothing to load or save here.
     */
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

    /**
     * Accepts any incoming settings; missing values are caught by configure instead.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * No results are cached between executions, so there is nothing to clear.
     */
    @Override
    protected void reset() {
    }
    
    /**
     * The single media type used for both the accept header and the mapper calls.
     */
    private String getResponseType() {
    	return "application/json";
    }
}
