/*
 * Sends one GET request to a rules endpoint under a base URL taken from the config port spec, with
 * the organization and project values placed into the path. The JSON response is turned into a
 * table by the mapper chosen in settings. configure validates the settings and derives the output
 * specs from that same mapper without any network access, while execute builds the real table. The
 * input config object is passed through unchanged as the second output. Settings reach the model
 * only through loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissuealertrules;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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
 * This is the model implementation of ListAProjectsIssueAlertRules.
 * List a project's issue alert rules
 *
 */
class ListAProjectsIssueAlertRulesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsIssueAlertRulesNodeModel.class);

    /**
     * This holder is filled by loadValidatedSettingsFrom and read by configure and execute.
     * validateSettings(NodeSettingsRO) checks nothing, so null identifiers can load and are
     * rejected only in configure.
     */
    private final ListAProjectsIssueAlertRulesNodeSettings nodeSettings = new ListAProjectsIssueAlertRulesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected ListAProjectsIssueAlertRulesNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // The DEFAULT spec is used only when the model is built without input ports. With the
        // factory's layout, the spec always comes from the input object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final var serverUrl = configPortObjectSpec.getUrl();

        var path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/rules/";
        // Each placeholder is replaced with the encoded value, giving
        // "/api/0/projects/<org>/<project>/rules/". String.valueOf turns null into the text "null"
        // instead of throwing, but configure has already rejected null values.
        path =
                path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path =
                path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        // The server URL is joined by plain concatenation. HttpUrl.parse returns null for a string
        // it cannot parse, which makes newBuilder throw NullPointerException.
        final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final var url = urlBuilder.build();
        // OkHttp's Request.Builder.method rejects a body for GET, so the body must be null here.
        final RequestBody requestBody = null;

        final var clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Because it is added as a network interceptor, the logger sees the request as sent,
        // including headers added by the config's interceptors. BODY level writes full request and
        // response bodies to the debug log.
        final var loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final var client = clientBuilder.build();

        final var requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);

        // The same media type is passed to the mapper in configure and execute, so the declared
        // spec and the produced table agree.
        requestBuilder.header("accept", getResponseType());

        final var request = requestBuilder.build();
        final var call = client.newCall(request);

        exec.setProgress("Receiving response");
        // This call blocks until the response headers arrive. A connection failure throws
        // IOException and fails the node.
        final var response = call.execute();

        // A non-2xx status fails the node, and the body is added to the message when present. For
        // example, a 404 with body {"detail":"x"} gives "Encountered HTTP status 404:
        // {"detail":"x"}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            final var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        final var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches the factory: the table first, then the unchanged input config
        // object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The field-specific message from the settings is replaced by a generic prompt, and
            // the original exception is not chained.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // This lookup runs outside the try block above, so an unknown result-format identifier
        // fails configure with NoSuchElementException rather than InvalidSettingsException.
        final var responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }

    }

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
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {

        // nothing to do

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {

        nodeSettings.loadSettingsFrom(settings);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // nothing to do

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

        // nothing to do

    }

    /**
     * A fixed media type, used both as the accept header and as the type the mapper parses.
     */
    private String getResponseType() {
        return "application/json";
    }
}
