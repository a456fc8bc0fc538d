/*
 * Sends one GET request that lists organizations and turns the reply into a KNIME table. The
 * server address and any extra interceptors come from the configuration port's spec. Query
 * parameters come from the settings whose enabled flags are on. The chosen ResponseMapper converts
 * the JSON reply into a table whose spec configure predicts ahead of time. The input configuration
 * is handed on unchanged as the second output, and no state is kept between runs apart from the
 * settings object.
 */
package com.bratavan.nodes.sentry.v0.operation.listyourorganizations;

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

/** <code>NodeModel</code> for the "List Your Organizations" node. */
class ListYourOrganizationsNodeModel extends NodeModel
{
    /** The node logger for this class. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListYourOrganizationsNodeModel.class);

    private final ListYourOrganizationsNodeSettings nodeSettings;

    /** Creates a new instance. */
    protected ListYourOrganizationsNodeModel(final PortType[] inPorts, final PortType[] outPorts)
    {
        super(inPorts, outPorts);
        this.nodeSettings = new ListYourOrganizationsNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception
    {
        // Without an input port the default configuration is used. The factory creates exactly one
        // input port, so the cast branch is the one it produces.
        final ConfigPortObjectSpec configPortObjectSpec =
                (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();
        final String serverUrl = configPortObjectSpec.getUrl();
        final String path = "/api/0/organizations/";

        // The path is appended to the server URL as plain text. HttpUrl.parse needs an absolute
        // http or https URL and returns null otherwise.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each parameter is sent only while its flag is on, and a value stored with its flag off
        // is ignored. For example, with only query enabled and set to "abc", the URL ends in
        // "/api/0/organizations/?query=abc".
        if (this.nodeSettings.ownerEnabled())
            urlBuilder.addQueryParameter("owner", String.valueOf(this.nodeSettings.owner()));
        if (this.nodeSettings.cursorEnabled())
            urlBuilder.addQueryParameter("cursor", String.valueOf(this.nodeSettings.cursor()));
        if (this.nodeSettings.queryEnabled())
            urlBuilder.addQueryParameter("query", String.valueOf(this.nodeSettings.query()));
        if (this.nodeSettings.sortByEnabled())
            urlBuilder.addQueryParameter("sortBy", String.valueOf(this.nodeSettings.sortBy()));
        final HttpUrl url = urlBuilder.build();

        // OkHttp's Request.Builder.method rejects a non-null body for GET, so the body stays null.
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The configuration adds its interceptors first. The logging interceptor is a network
        // interceptor, so it logs the request after application interceptors have changed it.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The same media type is sent as the accept header and passed to the mapper in both
        // execute and configure. This keeps the predicted spec and the parsed reply in step.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // On a failing status, the body is read as text and added to the message. For example, a
        // 404 with body "{}" gives "Encountered HTTP status 404: {}", and the node fails with that
        // IOException.
        if (!response.isSuccessful())
        {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) message += ": " + bodyString;
            throw new IOException(message);
        }

        final BufferedDataTable responseTable =
                this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order matches the factory's ports: the table first, then the unchanged input
        // configuration object.
        if (getNrInPorts() == 0) return new PortObject[] { responseTable };
        else return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException
    {
        try
        {
            // The original exception's detailed message is dropped and replaced by a general
            // prompt to configure the node.
            this.nodeSettings.validateSettings();
        }
        catch (final InvalidSettingsException e)
        {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) return new PortObjectSpec[] { responseSpec };
        else return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {}

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {}

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
    {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked here. Checking happens in configure, which calls
     * validateSettings on the loaded values.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException
    {}

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException
    {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset()
    {}

    /**
     * A fixed media type, shared by the accept header and every mapper call.
     */
    private String getResponseType()
    {
        return "application/json";
    }
}
