/*
 * Sends one GET request for CRM tasks and turns the response into a data table. execute takes
 * connection details from the first input port, or from ConfigPortObjectSpec.DEFAULT when the node
 * has no input port, and builds the URL from the enabled settings. It then runs the call through
 * an OkHttp client and hands the response to the mapper chosen in GetCrmTasksNodeSettings.
 * configure checks the settings and predicts the same output layout without calling the server.
 * All parameters live in one settings object, filled by loadValidatedSettingsFrom and written by
 * saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmtasks;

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
 * This is the model implementation of GetCrmTasks.
 *
 */
class GetCrmTasksNodeModel extends NodeModel
{
    // the logger instance
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCrmTasksNodeModel.class);

    /**
     * Holds every request parameter and the result format. The constructor creates it with
     * defaults and loadValidatedSettingsFrom overwrites it, so execute and configure read whatever
     * was last loaded.
     */
    private final GetCrmTasksNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetCrmTasksNodeModel(PortType[] inPorts, PortType[] outPorts)
    {
        super(inPorts, outPorts);
        nodeSettings = new GetCrmTasksNodeSettings();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The port count is fixed at construction. With no input port the default connection spec
        // is used; otherwise the first input's spec is cast, so that port must carry a
        // ConfigPortObjectSpec or the cast throws ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }
        else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/crm/tasks";
        // HttpUrl.parse returns null for text it cannot parse, and newBuilder then throws
        // NullPointerException.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each parameter is added only when its enabled flag is set, in this fixed order, and
        // disabled ones are left out of the URL entirely. For example, with status enabled as
        // done, limit enabled as 50 and all others off, the query holds only filter[status]=done
        // and limit=50; String.valueOf writes the int settings as decimal text.
        if (nodeSettings.filterTypeEnabled()) {
            urlBuilder.addQueryParameter("filter[type]", String.valueOf(nodeSettings.filterType()));
        }
        if (nodeSettings.filterStatusEnabled()) {
            urlBuilder.addQueryParameter("filter[status]", String.valueOf(nodeSettings.filterStatus()));
        }
        if (nodeSettings.filterDateEnabled()) {
            urlBuilder.addQueryParameter("filter[date]", String.valueOf(nodeSettings.filterDate()));
        }
        if (nodeSettings.filterAssignToEnabled()) {
            urlBuilder.addQueryParameter("filter[assignTo]", String.valueOf(nodeSettings.filterAssignTo()));
        }
        if (nodeSettings.filterContactsEnabled()) {
            urlBuilder.addQueryParameter("filter[contacts]", String.valueOf(nodeSettings.filterContacts()));
        }
        if (nodeSettings.filterDealsEnabled()) {
            urlBuilder.addQueryParameter("filter[deals]", String.valueOf(nodeSettings.filterDeals()));
        }
        if (nodeSettings.filterCompaniesEnabled()) {
            urlBuilder.addQueryParameter("filter[companies]", String.valueOf(nodeSettings.filterCompanies()));
        }
        if (nodeSettings.dateFromEnabled()) {
            urlBuilder.addQueryParameter("dateFrom", String.valueOf(nodeSettings.dateFrom()));
        }
        if (nodeSettings.dateToEnabled()) {
            urlBuilder.addQueryParameter("dateTo", String.valueOf(nodeSettings.dateTo()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        if (nodeSettings.sortByEnabled()) {
            urlBuilder.addQueryParameter("sortBy", String.valueOf(nodeSettings.sortBy()));
        }
        HttpUrl url = urlBuilder.build();
        // OkHttp does not accept a body for GET, so null is passed to method below.
        RequestBody body = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The connection spec adds its interceptors first; the logger goes in as a network
        // interceptor, so it sees the request after application interceptors have run.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes headers and full bodies to the debug log, and the value of the api-key
        // header is masked there.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", body);
        // The Accept header uses getResponseType, the same value later given to the mapper, so the
        // request and the parsing both expect JSON.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface here as IOException and fail
        // the node.
        Response response = call.execute();
        // Any status outside 200–299 fails the node. The IOException message carries the code and,
        // if the body is not empty, the body, as in "Encountered HTTP status 404: " followed by
        // the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String responseBody = response.body().string();
            if (responseBody != null && !responseBody.isEmpty()) {
                message += ": " + responseBody;
            }
            throw new IOException(message);
        }
        BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
        // The config input is passed through unchanged as a second output, matching the two specs
        // that configure returns.
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        }
        else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, and the original text is
            // dropped.
            nodeSettings.validateSettings();
        }
        catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the mapper alone, without contacting the server.
        // getResponseMapper sits outside the try, so a NoSuchElementException for an unknown
        // result format is not turned into InvalidSettingsException.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        }
        else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
            final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Settings that lack a key load that field's default instead of failing.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    /**
     * The single media type is used for the Accept header and for mapping the response, in both
     * execute and configure.
     */
    private String getResponseType() {
        return "application/json";
    }
}
