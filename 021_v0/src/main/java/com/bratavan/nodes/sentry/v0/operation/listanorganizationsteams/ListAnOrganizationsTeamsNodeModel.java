/*
 * Runs a single GET against the organization teams path and turns the reply into a table. execute
 * takes the server URL from the input config spec, fills in the encoded organization id, and adds
 * a query parameter only for each optional value whose flag is on. It then sends the request
 * through OkHttp with the config's interceptors plus a debug logger, and passes the response to
 * the selected mapper. configure validates the same settings and asks that mapper for the output
 * spec, so the table shape is known before any request. Both methods read the nodeSettings filled
 * by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsteams;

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

class ListAnOrganizationsTeamsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsTeamsNodeModel.class);

    /**
     * The model's own settings, filled by loadValidatedSettingsFrom and read by configure and
     * execute.
     */
    private final ListAnOrganizationsTeamsNodeSettings nodeSettings =
            new ListAnOrganizationsTeamsNodeSettings();

    protected ListAnOrganizationsTeamsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the DEFAULT spec supplies the server URL; otherwise the spec of the
        // first input is cast to ConfigPortObjectSpec.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        var serverUrl = configPortObjectSpec.getUrl();
        var path = "/api/0/organizations/{organization_id_or_slug}/teams/";

        // The organization id is placed into the path as an encoded component, so a value like
        // "my-org" yields "/api/0/organizations/my-org/teams/".
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        // The builder percent-encodes query values. For example, detailed enabled with "0" and
        // cursor disabled gives ".../teams/?detailed=0".
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        if (nodeSettings.detailedEnabled()) {

            urlBuilder.addQueryParameter("detailed", String.valueOf(nodeSettings.detailed()));
        }

        if (nodeSettings.cursorEnabled()) {

            urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
        }

        var url = urlBuilder.build();

        // OkHttp rejects a non-null body for GET, so the body stays null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        configPortObjectSpec.addInterceptors(clientBuilder);

        // Logs whole requests and responses at BODY level to the debug log. The Authorization
        // value is masked, and because this is a network interceptor it sees the request as
        // actually sent.
        HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(s -> LOGGER.debug(s));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The same media type is handed to the mapper below, so the accept header and the parsing
        // always agree.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the reply arrives; a connection failure surfaces as an IOException and
        // fails the node.
        Response response = call.execute();

        // Any non-2xx status fails execution, with the body text appended when present, e.g.
        // "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            var message = "Encountered HTTP status " + response.code();
            var bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response,
                getResponseType());

        // Returns the table first and then the unchanged input object, matching the two output
        // ports declared by the factory.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        } else {
            return new PortObject[] {responseTable, inObjects[0]};
        }

    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);

    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}
    /**
     * Any validation failure is replaced with one generic message, and the output spec comes from
     * the chosen mapper without contacting the server.
     */
    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // validateSettings
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        } else {
            return new PortObjectSpec[] {responseSpec, inSpecs[0]};
        }
    }

    /**
     * Fixed JSON media type, used both for the accept header and for the mapper's spec and table.
     */
    private String getResponseType() {


        return "application/json";
    }
}
