/*
 * Sends the configured JSON body as a POST to "/searches/principals" on the server URL held by the
 * incoming config port spec, then turns the response into a table through the selected response
 * mapper. configure validates the settings and asks the same mapper for the table spec, so
 * downstream nodes know the columns before anything runs. execute builds an OkHttp client with the
 * config spec's interceptors plus a debug logger, makes the call synchronously, and fails with
 * IOException on a non-success status. The incoming config object is passed through unchanged as
 * the second output. No internal state is kept apart from the settings.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchprincipalentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObjectSpec;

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

class SearchPrincipalEntitiesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchPrincipalEntitiesNodeModel.class);

    /**
     * configure and execute both read this holder. Its contents are replaced on each
     * loadValidatedSettingsFrom.
     */
    private final SearchPrincipalEntitiesNodeSettings nodeSettings =
            new SearchPrincipalEntitiesNodeSettings();

    protected SearchPrincipalEntitiesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The cast relies on port 0 carrying the config port type, as the factory declares.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        // path
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path =  "/searches/principals";
        // The path is joined by plain string concatenation, so a server URL ending in "/" yields
        // "//searches/principals". If the joined string is not a valid http or https URL,
        // HttpUrl.parse returns null and newBuilder throws NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        // body parameters
        RequestBody requestBody = RequestBody.create(new byte[0], null);
        // The body string is sent exactly as stored, with an application/json media type. OkHttp
        // encodes it as UTF-8.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // configure client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // add interceptors
        configPortObjectSpec.addInterceptors(clientBuilder);
        // debug logging
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // At BODY level, headers and full request and response bodies go to the node logger at
        // debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Wherever this header appears in logged lines, its value is masked.
        loggingInterceptor.redactHeader("X-cb-user-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // create client
        final OkHttpClient client = clientBuilder.build();

        // configure request
        final Request.Builder requestBuilder = new Request.Builder();

        // set url
        requestBuilder.url(url);

        // set method and body
        exec.setProgress("Sending request");
        // The search endpoint is called with POST, and the JSON settings are carried as the
        // request body.
        requestBuilder.method("POST", requestBody);

        // set header
        requestBuilder.header("accept", getResponseType());

        // finalize request
        final Request request = requestBuilder.build();

        // execute request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // This blocks until the response arrives. A network failure throws IOException, which
        // fails the node.
        final Response response = call.execute();

        // handle response status
        if (!response.isSuccessful()) {
            // For example, status 401 with body "{...}" gives "Encountered HTTP status 401:
            // {...}". With an empty body the message stops after the code.
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // convert response to table
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // return config
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // Output order matches the factory: the response table first, then the unchanged
            // incoming config object.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The original validation message is dropped in favour of a generic prompt. An
            // unconfigured node fails here, before execute ever runs.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // compute table spec
        final DataTableSpec responseSpec =
                nodeSettings.getResponseMapper().getSpec(getResponseType());

        // The specs mirror execute's outputs. The table spec comes from the same mapper and
        // response type that execute later uses to build the table.
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing is written to or read from the node directory, so results do not survive a reload
     * without re-execution.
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
     * Settings are not checked before loading. Checks happen in configure and in the dialog's
     * save.
     */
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
     * One type is used for both the accept header and the mapper calls, so the spec from configure
     * and the table from execute agree.
     */
    private String getResponseType() { return "application/json"; }

}
