/*
 * Sends one GET request to a project's hooks endpoint and turns the JSON reply into a table
 * through the selected response mapper. configure validates the stored settings and derives the
 * output spec from the mapper without any network access. execute builds the URL from the config
 * spec's base URL and the settings, sends the request, rejects responses with a status outside 2xx
 * and maps the body. Settings reach the shared nodeSettings object through
 * loadValidatedSettingsFrom, so both phases see the latest stored values. The incoming config
 * object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsservicehooks;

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

class ListAProjectsServiceHooksNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsServiceHooksNodeModel.class);

    private final ListAProjectsServiceHooksNodeSettings nodeSettings = new ListAProjectsServiceHooksNodeSettings();

    protected ListAProjectsServiceHooksNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(
            PortObject[] inObjects,
            ExecutionContext exec) throws Exception {

        // With no input port a default spec is used; otherwise port 0's spec supplies the base URL
        // and the interceptors.
        final var configPortObjectSpec = getNrInPorts() == 0
            ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();

        // request path
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/hooks/";
        // Each value is encoded as one path segment before substitution; for example, organization
        // "acme" and project "web" give /api/0/projects/acme/web/hooks/.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));

        // create URL builder
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // add "cursor" query parameter
        if (nodeSettings.cursorEnabled()) {
            // Added only when the checkbox was enabled; the URL builder percent-encodes the value.
            urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
        }

        // build URL
        final HttpUrl url = urlBuilder.build();

        // create request body
        RequestBody requestBody = null;
        
        // create HTTP client builder
        final OkHttpClient.Builder clientBuilder= new OkHttpClient().newBuilder();

        // configure client builder
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs whole requests and responses, bodies included, at debug level through the node
        // logger; redactHeader masks the Authorization header's value in those lines.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        // create HTTP client
        final OkHttpClient client = clientBuilder.build();

        // setup HTTP request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // set request method and headers
        exec.setProgress("Sending request");
        // GET is given a null body, which OkHttp requires for this method.
        requestBuilder.method("GET", requestBody);
        // The same response type is passed to the mapper and to getSpec in configure, so the
        // request, the declared spec and the parsing stay consistent.
        requestBuilder.header("accept", getResponseType());

        // create HTTP request
        final Request request = requestBuilder.build();
        
        // create call
        final Call call = client.newCall(request);

        // receive response
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures come out of here as IOException.
        Response response = call.execute();

        // ensure successful execution
        if (!response.isSuccessful()) {
            // isSuccessful covers codes 200 to 299. A 404 with a non-empty body, for example,
            // yields "Encountered HTTP status 404: " followed by that body.
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new java.io.IOException(message);
        }

        // map the response to the output table
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(
            exec, response, getResponseType());

        // The order matches the factory's output ports: the table, then the unchanged input config
        // object.
        return getNrInPorts() == 0
                ? new PortObject[] { responseTable }
                : new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(
            PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // The specific message is replaced, so configure reports one generic message whatever
            // field is missing.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the mapper alone, so downstream nodes know the columns before
        // execute runs.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        return getNrInPorts() == 0
                ? new PortObjectSpec[] { responseSpec }
                : new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(
            File nodeInternDir,
            ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // nothing to do
    }

    @Override
    protected void saveInternals(
            File nodeInternDir,
            ExecutionMonitor exec) throws IOException, CanceledExecutionException {

        // nothing to do
    }

    @Override
    protected void saveSettingsTo(
            NodeSettingsWO settings) {

        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * No checks here; configure validates the loaded values later.
     */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {

        // nothing to do
    }

    @Override
    protected void loadValidatedSettingsFrom(
            NodeSettingsRO settings) throws InvalidSettingsException {

        // Keys that are absent take the defaults of the settings object instead of throwing.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {

        // nothing to do
    }

    /**
     * A single constant shared by the accept header, getSpec and getTable.
     */
    private String getResponseType() {
        return "application/json";
    }
}
