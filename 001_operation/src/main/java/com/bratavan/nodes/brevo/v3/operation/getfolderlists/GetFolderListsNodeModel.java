/*
 * Sends one HTTP GET for the lists in a folder and maps the JSON response into a table. configure
 * checks the settings and takes the output specs from the selected response mapper. execute takes
 * the server URL and interceptors from the input configuration spec, builds the URL from the
 * folder id and the enabled query parameters, sends the request and maps the response. Both
 * methods read one GetFolderListsNodeSettings instance, which loadValidatedSettingsFrom fills. The
 * input configuration object is returned unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolderlists;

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
 * This is the model implementation for the node that returns all lists in a folder.
 *
 */
class GetFolderListsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetFolderListsNodeModel.class);

    private final GetFolderListsNodeSettings nodeSettings = new GetFolderListsNodeSettings();


    /**
     * Constructor of the model. Specifies how many data in- and output ports will be expected.
     *
     */
    protected GetFolderListsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }


    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec spec;
        // With no input port, the default configuration spec is used; the factory builds this
        // model with one input port, so the spec normally comes from the incoming object.
        if (getNrInPorts() == 0) {
            spec = ConfigPortObjectSpec.DEFAULT;
        } else {
            spec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        var serverUrl = spec.getUrl();
        var path = "/contacts/folders/{folderId}/lists";

        // The folder id is path-encoded before it replaces the placeholder. For example, folderId
        // 5 with limit enabled at 10 and offset and sort disabled gives serverUrl +
        // "/contacts/folders/5/lists?limit=10".
        path = path.replace("{folderId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.folderId())));

        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each query parameter is added only when its enabled flag is set, so a saved but disabled
        // value has no effect on the request.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        var url = urlBuilder.build();

        // Build HTTP request
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder;
        OkHttpClient httpClient;
        Request.Builder requestBuilder;
        clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec's interceptors are registered on the builder before the logging
        // interceptor and before the client is built.
        spec.addInterceptors(clientBuilder);
        // Logs full request and response bodies at debug level, with the api-key header value
        // redacted. As a network interceptor, it sees the request as sent on the connection.
        var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        httpClient = clientBuilder.build();

        // create a new request with the information provided in the corresponding
        // dialog
        requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET is given a null body because OkHttp rejects a non-null body for GET.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());

        // Execute the request and fetch the response
        var request = requestBuilder.build();
        final Call call = httpClient.newCall(request);
        exec.setProgress("Receiving response");
        // Blocking call on the executing thread; connection failures surface here as IOException.
        final Response response = call.execute();
        // Any non-2xx status stops the node with an IOException carrying the status code and, when
        // non-empty, the response body; a 401 with an empty body gives "Encountered HTTP status
        // 401".
        if (!response.isSuccessful()) {
            var errorMessage = "Encountered HTTP status " + response.code();
            var responseBodyString = response.body().string();
            if (!(responseBodyString == null || responseBodyString.isEmpty())) {
                errorMessage += ": " + responseBodyString;
            }
            throw new IOException(errorMessage);
        }

        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output shape must match what configure returns for the same port count.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message that tells the user to
        // configure the node. The specs come from the same mapper and response type that execute
        // uses, so spec and table agree.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

 
    /**
     * The model keeps no state beyond its settings, so this method and saveInternals have nothing
     * to persist.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}


    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}


    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }


    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}


    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException{
        // Replaces every field of nodeSettings, using defaults for keys the settings lack.
        nodeSettings.loadSettingsFrom(settings);
    }


    @Override
    protected void reset() {}


    /**
     * Fixed to JSON. It is used for the accept header and passed to the mapper for both the output
     * spec and the table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
