/*
 * Sends a single HTTP GET for a release's commit list and turns the response into a table. The
 * server URL and extra client interceptors come from the configuration spec on the input port. The
 * path is filled from three string settings. configure validates the settings and asks the
 * selected response mapper for the output spec. execute asks the same mapper, with the same accept
 * type, to build the table, so the runtime table matches the configured spec. The input
 * configuration object is passed through unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectreleasescommits;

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

@SuppressWarnings("restriction")
class ListAProjectReleasesCommitsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectReleasesCommitsNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom before configure and execute read it.
     */
    private final ListAProjectReleasesCommitsNodeSettings nodeSettings;

    protected ListAProjectReleasesCommitsNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new ListAProjectReleasesCommitsNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec)
            throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the built-in DEFAULT configuration supplies the server URL and
        // interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by its setting after passing through
        // Utils.encodeUrlPathComponent. String.valueOf turns a null setting into the text "null".
        // Example: the values acme, web and 1.0 give
        // /api/0/projects/acme/web/releases/1.0/commits/, if the encoder leaves those characters
        // as they are.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/releases/{version}/commits/";
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{version}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.version())));

        // The path is appended to the server URL with no separator handling, so the server URL is
        // expected to end without a trailing slash.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a request body on GET, so the body stays null.
        RequestBody requestBody = null;

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LOGGER.debug(message));
        // BODY level logs request and response headers and bodies, all sent to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        // Registered as a network interceptor, so it logs the request as sent on the wire.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        
        Request.Builder requestBuilder = new Request.Builder();

        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);

        // The same media type is passed to the mapper in execute and configure, so the requested
        // format and the expected format agree.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; network failures surface as IOException and fail the
        // node.
        Response response = call.execute();
        // isSuccessful covers status codes 200 to 299. Any other status becomes an IOException
        // carrying the status and the body text, for example "Encountered HTTP status 404: "
        // followed by the server's error body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order matches the factory's out ports: table first, then the incoming
        // configuration object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }
        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation message is replaced by one generic message, so the name of the missing
        // field is not shown here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // Derives the spec from the selected mapper without contacting the server.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }
        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings)
            throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
                return "application/json";

    }

}
