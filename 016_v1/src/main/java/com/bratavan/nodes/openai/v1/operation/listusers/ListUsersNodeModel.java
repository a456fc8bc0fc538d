/*
 * Runs the user-listing node. execute builds a GET request to the organization users path on the
 * server named by the optional config input, adding the limit and after query parameters only when
 * their flags are on. It sends the request through an OkHttp client set up by that config plus a
 * debug logger. A successful response becomes a table through the selected mapper, and any other
 * status becomes an IOException. configure and execute return the same outputs: the response
 * table, then the unchanged config input when there is one.
 */
package com.bratavan.nodes.openai.v1.operation.listusers;

import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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

class ListUsersNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListUsersNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom, read by configure and execute, and written back through
     * saveSettingsTo.
     */
    private final ListUsersNodeSettings nodeSettings;

    protected ListUsersNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new ListUsersNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // With no input port the built-in default config is used; otherwise the first input's spec
        // must be a ConfigPortObjectSpec or the cast fails.
        final var configPortObjectSpec =
                getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

        final var serverUrl = configPortObjectSpec.getUrl();
        final var path = "/organization/users";
        // The path is appended to the server URL as plain text; for example, a server URL ending
        // in "/v1" gives ".../v1/organization/users".
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // A disabled option is left out of the query entirely rather than sent with its stored
        // value.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.afterEnabled()) {
            urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
        }
        final var url = urlBuilder.build();

        // A GET request carries no body, and OkHttp rejects a body on GET, so a typed null is
        // passed to method.
        final var requestBody = (RequestBody) null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        // Lets the incoming config add its own interceptors to the client before it is built.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        // Logs full request and response bodies at debug level from the network layer, with the
        // Authorization header value masked.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        final var request = requestBuilder.build();
        final var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // A blocking call on the executing thread; the progress calls above only set messages, not
        // a progress fraction.
        final var response = call.execute();

        // For a failed status, the body text is appended to the message when present, for example
        // "Encountered HTTP status 401: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The same response type is given to the mapper here and in configure, so the table
        // matches the spec announced earlier.
        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output count follows the input count: no input gives one output, and otherwise the
        // config object is passed through as a second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message telling the user the node needs
        // configuring.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        return new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // No node internals to be loaded
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // No node internals to be saved
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Empty on purpose: settings are loaded without checks here and validated later in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No settings to be validated
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // No internal state to be reset
    }

    /**
     * One response type, used both for the accept header and for the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
