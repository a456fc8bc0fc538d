/*
 * Sends an HTTP DELETE for one domain to the server named by the incoming config and turns the
 * response into a table. configure validates the settings and derives the output spec from the
 * chosen response mapper. execute builds the URL from the config's base URL plus the encoded
 * domain name, lets the config add its interceptors, performs the call, and fails on any
 * non-success status. The incoming config object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.deletedomain;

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
 * This is the model implementation of DeleteDomain.
 * Delete a domain from Brevo
 */
class DeleteDomainNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteDomainNodeModel.class);

    // node settings
    private final DeleteDomainNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected DeleteDomainNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new DeleteDomainNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // get config spec
        var configPortObjectSpec = this.getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        // The spec comes from the first input when a port exists, otherwise from
        // ConfigPortObjectSpec.DEFAULT; its URL is the base that "/senders/domains/" and the
        // encoded domain name are appended to.
        String serverUrl = configPortObjectSpec.getUrl();

        // create path and map variables
        String path = "/senders/domains/{domainName}";
        // assign path parameters
        path = path.replace("{domainName}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.domainName())));

        // create HTTP request
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        // The DELETE is sent without a body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;

        // build HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // add any interceptors (e.g. authentication)
        configPortObjectSpec.addInterceptors(clientBuilder);
        // add logging interceptor
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs request and response headers and bodies at debug level. The api-key
        // header value is redacted from these logs, and the interceptor is registered after the
        // config's interceptors.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        // build HTTP request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // perform HTTP request
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 2xx raises an IOException carrying the code and, when non-empty, the
        // body text, which fails the node execution.
        if (!response.isSuccessful()) {
            var body = response.body();
            var message = "Encountered HTTP status " + response.code();
            String bodyString = body.string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // create output table
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Must line up with the factory's ports and with configure: the table first, then the
        // unchanged input config.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific validation message is replaced by one generic message, so the missing
            // field is not named at this point.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The same response type is passed here and in execute, so the configured spec and the
        // produced table come from matching mapper inputs.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked before loadValidatedSettingsFrom; validation happens in configure and in
     * the dialog instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);;
    }

    @Override
    protected void reset() {
    }

    /**
     * Always an empty string; it is passed to the mapper's getSpec and getTable.
     */
    private String getResponseType() {
        return "";
    }
}
