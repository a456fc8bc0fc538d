/*
 * Sends a GET request for CRM notes and turns the JSON response into a data table. At execution,
 * the server URL and client interceptors come from the incoming config port spec, and query
 * parameters are added only for options whose enabled flag is set. The call is made synchronously
 * with OkHttp; any unsuccessful status aborts the node with the status code and body text. The
 * selected ResponseMapper produces both the table spec in configure and the table in execute, and
 * the config port object is passed through as the second output so that later nodes can reuse it.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmnotes;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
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
 * Node model of the "GetCrmNotes" node.
 *
 */
class GetCrmNotesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCrmNotesNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute;
     * validateSettings(NodeSettingsRO) is empty, so the settings are checked in configure.
     */
    private final GetCrmNotesNodeSettings nodeSettings = new GetCrmNotesNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected GetCrmNotesNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        ConfigPortObjectSpec configPortObjectSpec;
        // With the ports from the factory there is one input, so the spec comes from the input
        // port; the default spec applies only if the node has no input ports.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/crm/notes";
        // The path is appended by plain string concatenation; the builder then percent-encodes
        // each query value added below.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Disabled options are left out of the URL entirely. For example, with only limit enabled
        // and set to 50, the request is sent to the server URL plus /crm/notes?limit=50.
        if (nodeSettings.entityEnabled()) {
            urlBuilder.addQueryParameter("entity", String.valueOf(this.nodeSettings.entity()));
        }
        if (nodeSettings.entityIdsEnabled()) {
            urlBuilder.addQueryParameter("entityIds", String.valueOf(this.nodeSettings.entityIds()));
        }
        if (nodeSettings.dateFromEnabled()) {
            urlBuilder.addQueryParameter("dateFrom", String.valueOf(this.nodeSettings.dateFrom()));
        }
        if (nodeSettings.dateToEnabled()) {
            urlBuilder.addQueryParameter("dateTo", String.valueOf(this.nodeSettings.dateTo()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(this.nodeSettings.offset()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(this.nodeSettings.limit()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(this.nodeSettings.sort()));
        }
        HttpUrl url = urlBuilder.build();

        // GET has no body, and OkHttp accepts only a null body for GET.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added to a fresh client for each execution, before
        // the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full headers and bodies at debug level; as a network interceptor it sees the
        // request as sent, so the api-key header is redacted from the log.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The accept header uses the same media type that is passed to the mapper, so the response
        // format matches what the mapper parses.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives.
        Response response = call.execute();
        // For a failed call the body is read once into the message; for example, a 401 with body
        // text X gives "Encountered HTTP status 401: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        ResponseMapper responseMapper = this.nodeSettings.getResponseMapper();
        // The mapper reads the response body to build the table.
        BufferedDataTable responseTable = responseMapper.getTable(exec, response, getResponseType());

        // The shape of the result matches configure: the table first, then the unchanged config
        // port object when there is an input.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by a generic message, so the original error detail is
        // not shown to the user.
        try {
            this.nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        ResponseMapper responseMapper = this.nodeSettings.getResponseMapper();
        // The output spec comes from the mapper before any request is made, so downstream nodes
        // can be configured without network access.
        DataTableSpec responseSpec = responseMapper.getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes whatever was last loaded; the model itself never changes the settings.
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Settings arrive here without any prior check, because validateSettings accepts
        // everything.
        this.nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        // The one media type used for the accept header and for both mapper calls.
        return "application/json";
    }
}
