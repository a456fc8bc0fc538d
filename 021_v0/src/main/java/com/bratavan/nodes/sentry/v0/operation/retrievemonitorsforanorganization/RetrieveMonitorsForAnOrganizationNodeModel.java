/*
 * Runs one HTTP GET that lists an organization's monitors and turns the JSON reply into a table.
 * configure validates the stored settings and asks the chosen response mapper for the table spec,
 * so settings must be loaded before it runs. execute builds the URL from the input configuration's
 * server address and the settings, sends the call through an OkHttp client carrying that
 * configuration's interceptors, and hands the response to the same mapper. Both return the table
 * or its spec first and, when an input port exists, pass the input configuration through as the
 * second output.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievemonitorsforanorganization;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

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

/**
 * This is the model implementation of RetrieveMonitorsForAnOrganization.
 * Retrieve a list of monitors for a given organization.
 *
 */
class RetrieveMonitorsForAnOrganizationNodeModel extends NodeModel {

    private final static NodeLogger LOGGER =
            NodeLogger.getLogger(RetrieveMonitorsForAnOrganizationNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; it is the model's own
     * copy, separate from the dialog's.
     */
    private final RetrieveMonitorsForAnOrganizationNodeSettings nodeSettings =
            new RetrieveMonitorsForAnOrganizationNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected RetrieveMonitorsForAnOrganizationNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port a default configuration supplies the server URL and interceptors;
        // otherwise the spec of the incoming configuration object is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/monitors/";
        // The placeholder is replaced by the identifier after Utils.encodeUrlPathComponent, giving
        // /api/0/organizations/<encoded identifier>/monitors/ appended to the server URL.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each filter is added only when its flag is on. Array filters repeat the parameter per
        // value, so project values 1 and 2 give ?project=1&project=2, while owner adds at most one
        // parameter.
        if (nodeSettings.projectEnabled()) {
            Arrays.stream(nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project", value));
        }
        if (nodeSettings.environmentEnabled()) {
            Arrays.stream(nodeSettings.environment()).forEach(value -> urlBuilder.addQueryParameter("environment", value));
        }
        if (nodeSettings.ownerEnabled()) {
            urlBuilder.addQueryParameter("owner", String.valueOf(nodeSettings.owner()));
        }

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration's interceptors are registered before the logging one.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees each request as it goes on the wire, after any
        // application interceptors have changed it, and logs bodies at debug level.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);
        exec.setProgress("Sending request");

        // OkHttp rejects a body on GET, so requestBody has to stay null.
        requestBuilder.method("GET", requestBody);

        // The same media type string is passed to the mapper in both configure and execute.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the reply arrives; network failures surface as IOException from here.
        Response response = call.execute();
        // Any status outside 200–299 fails the node with the code and any non-empty body in the
        // message, e.g. "Encountered HTTP status 404: " followed by the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is looked up from the stored identifier again, matching the one configure
        // used to build the spec.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Port order matches configure and the factory's output ports.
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

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic prompt, so the specific missing field
        // is not named here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The spec depends only on the settings and the response type, so it is known before any
        // request is made.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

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
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Missing keys fall back to the defaults in the settings class, and missing required
        // values only surface when configure validates.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // "settings" not validated individually. You may want to override this method.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {

    }

    /**
     * Fixed media type used for the Accept header and handed to the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }

}
