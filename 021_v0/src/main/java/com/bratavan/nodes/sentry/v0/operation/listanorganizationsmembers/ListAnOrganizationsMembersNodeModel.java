/*
 * Sends one GET request to the organization-members endpoint and turns the response into a table.
 * execute takes the server URL and interceptors from the incoming configuration spec, puts the
 * encoded id or slug into the path, sends the request with a JSON accept header, rejects any
 * unsuccessful status and passes the response to the mapper chosen in the settings. configure
 * validates the settings and returns the output spec produced by that same mapper, so the
 * predicted and actual tables agree. Settings are held only in nodeSettings, which
 * loadValidatedSettingsFrom fills and saveSettingsTo writes back.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmembers;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

class ListAnOrganizationsMembersNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsMembersNodeModel.class);
    private final ListAnOrganizationsMembersNodeSettings nodeSettings = new ListAnOrganizationsMembersNodeSettings();

    protected ListAnOrganizationsMembersNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }
    
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port the default spec is used; otherwise the spec of the connected
        // configuration object supplies the URL and interceptors.
        var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/0/organizations/{organization_id_or_slug}/members/";
        // For example, a slug of acme gives /api/0/organizations/acme/members/, which is appended
        // directly to the server URL. String.valueOf turns a null id into the text "null" rather
        // than throwing.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        // HttpUrl.parse returns null for a malformed URL, so newBuilder then throws a
        // NullPointerException.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        
        // A GET request carries no body, and OkHttp requires the body to be null for GET.
        RequestBody requestBody = null;

        var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration are added first; the logger is added as a network
        // interceptor, so it sees the headers actually sent, with Authorization masked.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level writes full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        
        // The same media type is passed to the mapper below, so the accept header and the parsing
        // stay consistent.
        requestBuilder.header("accept", getResponseType());
        
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        var response = call.execute();
        // Any status outside 200 to 299 becomes an IOException with the code and, if present, the
        // body text, for example "Encountered HTTP status 404: " followed by the server's body.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        
        // The input configuration object is forwarded unchanged, so later nodes can reuse the same
        // server and interceptors.
        return getNrInPorts() == 0 ? new PortObject[] { responseTable }
            : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced by one generic message, so the user is not told which
        // field is empty.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        return getNrInPorts() == 0 ? new PortObjectSpec[] { responseSpec }
            : new PortObjectSpec[] { responseSpec, inSpecs[0] };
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

    /**
     * Left empty, so loadValidatedSettingsFrom accepts any stored values; the real checks happen
     * in configure and in the dialog's save.
     */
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
    
    private String getResponseType() {
        return "application/json";
    }
}
