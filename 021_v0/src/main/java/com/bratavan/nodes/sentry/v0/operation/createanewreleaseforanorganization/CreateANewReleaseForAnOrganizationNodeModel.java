/*
 * Sends one POST request that creates a release for an organization, then turns the response into
 * a table. The server URL and HTTP interceptors come from the configuration spec on the input
 * port. The organization value and the JSON body come from the settings. The mapper picked as the
 * result format converts the response into a table and also predicts that table's spec during
 * configure. The input configuration object is passed on unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewreleaseforanorganization;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of "Create a new release for an organization".
 * Create a new release for the given Organization.
 */
class CreateANewReleaseForAnOrganizationNodeModel extends NodeModel {

    /**
     * Receives the HTTP request and response log at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(CreateANewReleaseForAnOrganizationNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute, so settings must be
     * loaded before either runs.
     */
    private final CreateANewReleaseForAnOrganizationNodeSettings nodeSettings = new CreateANewReleaseForAnOrganizationNodeSettings();

    protected CreateANewReleaseForAnOrganizationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port a default spec is used. Otherwise the first input object's spec
        // supplies the server URL and the interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec =  (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/releases/";

        // The placeholder is replaced by the URL-path-encoded organization value. For example,
        // "acme" gives "/api/0/organizations/acme/releases/", since it has no characters that need
        // encoding.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        // The server URL and the path are joined by plain concatenation. A server URL ending in
        // "/" therefore produces a doubled slash before "api".
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text is sent exactly as stored, with the JSON media type. Its schema check
        // happens only in settings validation.
        requestBody = RequestBody.create(nodeSettings.body(),
                MediaType.parse("application/json"));


        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration spec adds its own interceptors to the builder before the logging
        // interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        // BODY level writes the full request and response bodies, as well as headers, to the debug
        // log.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it logs the request as it goes over the wire, including headers
        // added by earlier application interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper below use the same response type, so the mapper parses
        // what was requested.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives. Network errors propagate as exceptions and fail the
        // node.
        final Response response = call.execute();
        // A status outside 2xx becomes an IOException carrying the status and any body text. For
        // example, a 400 with body "bad" gives "Encountered HTTP status 400: bad".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString;
            if ((bodyString = response.body().string()) != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the result format setting reads the response and builds the output
        // table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The output array must match the declared ports: the table, followed by the unchanged
        // input configuration object when an input exists.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the specific reason is
            // not shown here.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The table spec comes from the mapper alone, without contacting the server, so downstream
        // nodes can configure before execution.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // do nothing
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // do nothing
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Stored settings are accepted as they are. The real checks happen in configure through
     * nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // do nothing
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // do nothing
    }

    /**
     * A fixed media type, used both for the accept header and when mapping the response.
     */
    private String getResponseType() {
        return "application/json";
    }

}
