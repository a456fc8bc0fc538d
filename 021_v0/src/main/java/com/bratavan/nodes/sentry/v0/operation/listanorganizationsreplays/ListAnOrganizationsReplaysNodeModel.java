/*
 * Sends one HTTP GET for an organization's replays and turns the JSON reply into a table. The
 * server URL and interceptors come from the incoming config port's spec, the organization fills
 * the path, and only the parameters whose flags are set are added to the query. nodeSettings is
 * filled by loadValidatedSettingsFrom and then read by configure and execute. configure gives the
 * output specs from the same mapper and response type that execute uses, so the table columns are
 * known before the call is made.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreplays;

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
 * Node implementation for the "ListAnOrganizationsReplays" node.
 * 
 * List an organization's replays
 *
 * <pre>
 *
 * {
 *   "paths" : [
 *     "/api/0/organizations/{organization_id_or_slug}/replays/"
 *   ],
 *   "httpMethod" : "GET"
 * }
 *
 * </pre>
 *
 */
class ListAnOrganizationsReplaysNodeModel extends NodeModel {
    
    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsReplaysNodeModel.class);

    private final ListAnOrganizationsReplaysNodeSettings nodeSettings = new ListAnOrganizationsReplaysNodeSettings();

    protected ListAnOrganizationsReplaysNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // The spec of the config port object carries the server URL and the interceptors used
            // below.
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();

        // generate the path
        String path = "/api/0/organizations/{organization_id_or_slug}/replays/";
        // The organization value is encoded as one path segment; for example "acme" gives
        // "/api/0/organizations/acme/replays/".
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        // The server URL and the path are joined as plain strings before parsing, so the query
        // parameters are added to a URL that is already complete.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // add query parameters
        if (nodeSettings.statsPeriodEnabled()) {
            urlBuilder.addQueryParameter("statsPeriod", String.valueOf(nodeSettings.statsPeriod()));
        }
        if (nodeSettings.startEnabled()) {
            urlBuilder.addQueryParameter("start", String.valueOf(nodeSettings.start()));
        }
        if (nodeSettings.endEnabled()) {
            urlBuilder.addQueryParameter("end", String.valueOf(nodeSettings.end()));
        }
        if (nodeSettings.fieldEnabled()) {
            // Multi-value parameters repeat their key once per entry; for example project
            // ["1","2"] adds project=1&project=2, and an empty array adds nothing.
            Arrays.stream(nodeSettings.field()).forEach(value -> urlBuilder.addQueryParameter("field", value));
        }
        if (nodeSettings.projectEnabled()) {
            Arrays.stream(nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project", value));
        }
        if (nodeSettings.environmentEnabled()) {
            urlBuilder.addQueryParameter("environment", String.valueOf(nodeSettings.environment()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
        if (nodeSettings.queryEnabled()) {
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }
        if (nodeSettings.perPageEnabled()) {
            // The query key is per_page even though the setting is called perPage.
            urlBuilder.addQueryParameter("per_page", String.valueOf(nodeSettings.perPage()));
        }
        if (nodeSettings.cursorEnabled()) {
            urlBuilder.addQueryParameter("cursor", String.valueOf(nodeSettings.cursor()));
        }

        HttpUrl url = urlBuilder.build();

        // Left null because OkHttp rejects a request body on GET.
        RequestBody requestBody = null;

        // configure and build-up http client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec's interceptors are added before the logging interceptor.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs headers and bodies at debug level; Authorization is redacted so that
        // credentials stay out of the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // build-up request and response
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        // The accept header and the response mapper both use getResponseType, so the requested and
        // parsed formats match.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // A blocking call; network failures come out of it as IOException and fail the node.
        Response response = call.execute();

        // analyze response
        if (!response.isSuccessful()) {
            // Any non-2xx status fails the node; the server's body text, if there is any, is
            // appended, for example "Encountered HTTP status 404: ...".
            String message = "Encountered HTTP status " + response.code();

            // try getting error message
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The selected mapper reads the response and builds the output table according to the
        // response type.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            // The input config object is passed through as is, in line with the factory's second
            // output port.
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }
        // The output spec comes from the same mapper and response type that execute uses, so the
        // table it builds matches this spec.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing is stored beyond the settings, so there are no internals to load or save.
     */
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
        // Settings are copied into the shared nodeSettings that configure and execute read.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }
}
