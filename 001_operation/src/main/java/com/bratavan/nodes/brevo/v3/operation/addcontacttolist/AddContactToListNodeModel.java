/*
 * Sends one POST request that adds contacts to a list and turns the reply into a table. The URL is
 * built from the input configuration's server address and the list id, and the JSON body comes
 * from the settings. The input configuration also supplies the client interceptors and is passed
 * on unchanged as the second output. configure validates the settings and predicts both output
 * specs from the same mapper that execute later uses.
 */
package com.bratavan.nodes.brevo.v3.operation.addcontacttolist;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class AddContactToListNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddContactToListNodeModel.class);

    private final AddContactToListNodeSettings nodeSettings = new AddContactToListNodeSettings();

    protected AddContactToListNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default configuration supplies the URL and interceptors;
        // otherwise the spec of the incoming configuration object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/contacts/lists/{listId}/contacts/add";

        // "listId" url arg
        path = path.replace("{listId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.listId())));

        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // build url
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // "body" content type and content
        final MediaType contentType = MediaType.parse("application/json");
        // Replaces the empty placeholder body. The settings text is sent as it is, with an
        // application/json type and no local JSON check.
        requestBody = RequestBody.create(nodeSettings.body(), contentType);


        // build client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are added as application interceptors. Logging is added
        // as a network interceptor, so it logs the request as it is finally sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Full request and response bodies are logged at debug level, but the api-key header value
        // is masked.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // build request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();

        // execute request
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();
        // Any non-2xx status stops execution. For example, status 400 with a non-empty body gives
        // "Encountered HTTP status 400: " followed by that body; with an empty body the message
        // ends after the status code.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper is looked up by the stored result format identifier. It is given the response
        // and the same type that was sent in the accept header.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }

    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the specific reason is
            // not shown to the user.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // These specs mirror what execute returns: the mapper's table spec first, then the
        // incoming configuration spec when an input port exists.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }

    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {

    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

    }

    /**
     * Used both as the accept header and as the type passed to the mapper, so the request and the
     * table spec agree.
     */
    private String getResponseType() {
        return "application/json";
    }

}
