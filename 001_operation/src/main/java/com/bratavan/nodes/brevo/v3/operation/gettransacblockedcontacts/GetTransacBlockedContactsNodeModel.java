/*
 * Runs a GET request for the blocked-contacts list and returns the response as a table. configure
 * validates the settings and asks the chosen ResponseMapper for the output spec. execute reads the
 * server URL and interceptors from the incoming configuration spec, adds a query parameter for
 * each enabled setting, sends the request through OkHttp with body logging, and maps a successful
 * response into a table. Both methods use the same accept type, so the spec from configure matches
 * the table from execute. The input configuration object is passed through unchanged to the second
 * output.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacblockedcontacts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class GetTransacBlockedContactsNodeModel extends NodeModel{

    private final static NodeLogger LOGGER = NodeLogger.getLogger(GetTransacBlockedContactsNodeModel.class);
    
    /**
     * This settings object is filled by loadValidatedSettingsFrom and then read by configure and
     * execute, so those two methods see the last loaded values.
     */
    private final GetTransacBlockedContactsNodeSettings nodeSettings = new GetTransacBlockedContactsNodeSettings();

    protected GetTransacBlockedContactsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        
        // The DEFAULT spec is used only when there is no input port, and the factory always
        // creates one.
        if (getNrInPorts() == 0) configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        else configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        
        String serverUrl = configPortObjectSpec.getUrl();
        
        final String path = "/smtp/blockedContacts";
        
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // A parameter is added only when its flag is on. String.valueOf turns a null value into
        // the text "null".
        if (nodeSettings.startDateEnabled())
                urlBuilder.addQueryParameter("startDate", String.valueOf(nodeSettings.startDate()));
        if (nodeSettings.endDateEnabled())
                urlBuilder.addQueryParameter("endDate", String.valueOf(nodeSettings.endDate()));
        if (nodeSettings.limitEnabled())
                urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        if (nodeSettings.offsetEnabled())
                urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        // Each array element becomes a separate repeated parameter: {"a","b"} yields
        // senders=a&senders=b, and an empty array adds nothing.
        if (nodeSettings.sendersEnabled())
            Arrays.stream(nodeSettings.senders()).forEach(
                    value -> urlBuilder.addQueryParameter("senders", value));
        if (nodeSettings.sortEnabled())
                urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));

        final HttpUrl url = urlBuilder.build();
                
        // OkHttp's Request.Builder rejects a request body for GET, so the body must stay null.
        final RequestBody requestBody = null;
        
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        
        // The configuration spec gets to add its interceptors to the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The api-key header's value is hidden in the logged output, while bodies are still logged
        // at debug level.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        
        final OkHttpClient client = clientBuilder.build();
        
        final okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
    
        exec.setProgress("Sending request");
        
        requestBuilder.method("GET", requestBody);
        
        // The same type is passed to the mapper below, so the accept header and the table
        // conversion agree.
        requestBuilder.header("accept", getResponseType());
        
        final Request request = requestBuilder.build();
        
        final Call call = client.newCall(request);
        
        exec.setProgress("Receiving response");
        
        final Response response = call.execute();
        
        // Any status outside 200–299 becomes an IOException that includes the body when there is
        // one, for example "Encountered HTTP status 400: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
                message = message + ": " + bodyString;
            throw new IOException(message); 
        }
        
        // The mapper selected in the settings reads the response and builds the output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // The output order matches the factory's ports: the table first, then the unchanged input
        // configuration object.
        if (getNrInPorts() == 0) return new PortObject[] { responseTable };
        else return new PortObject[] { responseTable, inObjects[0] };
    }
    
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        // Any validation failure is replaced with a generic message telling the user to configure
        // the node.
        try { nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node."); }
        
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        
        if (getNrInPorts() == 0) return new PortObjectSpec[] { responseSpec };
        else return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }
    
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // Nothing to do here.
    }
    
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks are made here, so loadValidatedSettingsFrom accepts any settings, and missing keys
     * fall back to defaults.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // nothing to do here
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

        // Nothing to do here.
    }

    private String getResponseType() {
        
        return "application/json";
    }
}
