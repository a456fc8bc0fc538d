/*
 * Runs one PUT request against a project's issues endpoint and turns the response into a table.
 * configure validates the stored settings and asks the chosen response mapper for the output spec
 * without any network access. execute builds the URL from the config port's server address, the
 * encoded organization and project path parts and the enabled query parameters, then sends the
 * JSON body and maps the reply. A single settings object, filled by loadValidatedSettingsFrom, is
 * read by both configure and execute. The incoming configuration object is passed through
 * unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkmutatealistofissues;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

/**
 * This is the model implementation of Bulk Mutate a List of Issues.
 */
class BulkMutateAListOfIssuesNodeModel extends NodeModel {

    /**
     * Receives the HTTP wire log at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(BulkMutateAListOfIssuesNodeModel.class);

    private final BulkMutateAListOfIssuesNodeSettings nodeSettings = new BulkMutateAListOfIssuesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected BulkMutateAListOfIssuesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With the factory's single configuration in-port, the spec is read from the input; a node
        // with no in-ports would use the default spec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
        }
        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/issues/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        // serverUrl plus path must form an absolute http or https URL for HttpUrl.parse to return
        // a builder.
        var urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();
        // Query parameters are added only when their checkbox was ticked. For example, id 5 and
        // status resolved, both enabled, yield issues/?id=5&status=resolved.
        if (nodeSettings.idEnabled()) {
            urlBuilder.addQueryParameter("id", String.valueOf(nodeSettings.id()));
        }
        if (nodeSettings.statusEnabled()) {
            urlBuilder.addQueryParameter("status", String.valueOf(nodeSettings.status()));
        }
        var url = urlBuilder.build();
        var requestBody = RequestBody.create(new byte[] {}, null);
        // The body text is sent as it is, with a JSON media type; configure has already checked it
        // against the schema.
        requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
        var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration go on first. The logging interceptor is added as a
        // network interceptor, so it logs the request as actually sent.
        configPortObjectSpec.addInterceptors(clientBuilder);
        var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs the headers and bodies of both request and response; redactHeader keeps
        // the Authorization value out of the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
        // The same media type is later handed to the response mapper, so what is asked for and
        // what is parsed agree.
        requestBuilder.header("accept", getResponseType());
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as an IOException from this
        // call.
        var response = call.execute();
        // Any non-2xx status fails the node. For example, a 403 with body {"detail":"x"} gives
        // Encountered HTTP status 403: {"detail":"x"}, and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by resultFormat reads the response into the output table.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        // Passing the input object through lets downstream nodes reuse the same connection
        // settings.
        return new PortObject[] {responseTable, inObjects[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced with a generic prompt to configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the mapper alone, so it is known before any request is made.
        var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // No checks happen on load, so any stored settings are accepted and only configure rejects
        // incomplete ones.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {}

    /**
     * A single response type, used both for the Accept header and for the mapper's spec and
     * parsing.
     */
    private String getResponseType() {
        return "application/json";
    }

}
