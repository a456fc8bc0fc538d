/*
 * Sends one HTTP GET for an organization's environments and turns the response into a KNIME table.
 * configure validates the settings and derives the output table spec from the chosen mapper
 * without contacting the server. execute takes the base URL and interceptors from the input
 * configuration spec, fills in the path, adds the optional visibility query, sends the request
 * with OkHttp, and maps a successful response into a table. The incoming configuration object is
 * forwarded unchanged as a second output. Both methods read one settings object, which
 * loadValidatedSettingsFrom fills.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsenvironments;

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

class ListAnOrganizationsEnvironmentsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(ListAnOrganizationsEnvironmentsNodeModel.class);

    private final ListAnOrganizationsEnvironmentsNodeSettings nodeSettings =
            new ListAnOrganizationsEnvironmentsNodeSettings();

    protected ListAnOrganizationsEnvironmentsNodeModel(final PortType[] inPorts,
            final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the DEFAULT spec supplies the URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();
        String path =
                "/api/0/organizations/{organization_id_or_slug}/environments/";
        
        // handle path parameters
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(
                        String.valueOf(nodeSettings.organizationIdOrSlug())));
        
        // handle query parameters
        final HttpUrl.Builder urlBuilder = HttpUrl //
                .parse(serverUrl + path).newBuilder();
        
        // The query parameter is added only when the checkbox was ticked; addQueryParameter
        // encodes the value, so "all" becomes "?visibility=all".
        if (nodeSettings.visibilityEnabled()) {
            urlBuilder.addQueryParameter("visibility", String.valueOf(nodeSettings.visibility()));
        }
        
        // handle body parameters
        final HttpUrl url = urlBuilder.build();
        // GET carries no body; OkHttp's method call accepts a null body for GET.
        final RequestBody requestBody = null;

        // configure client
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec go in first, so they apply to every request
        // this client makes.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                logMessage -> LOGGER.debug(logMessage));
        // BODY level logs the headers and the full bodies at debug level. The Authorization header
        // is redacted so credentials do not appear in the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor it sees the request as it goes out, after the application
        // interceptors have run.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();

        // prepare request
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The same media type is handed to the mapper, so the accept header and the parsing agree.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        // send request
        exec.setProgress("Receiving response");
        // Blocks until the server replies or the call fails with an IOException.
        final Response response = call.execute();

        // handle response
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result format builds the table from the response.
        final BufferedDataTable responseTable =
                nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output array matches the port count: the table alone, or the table plus the
        // untouched configuration object.
        return getNrInPorts() == 0 //
                ? new PortObject[]{responseTable} //
                : new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            // Any validation failure is replaced by one generic message, so the specific field
            // named by validateSettings is not shown here.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The output spec comes from the mapper alone, so downstream nodes can be configured
        // before execution.
        final DataTableSpec responseSpec = //
                nodeSettings.getResponseMapper().getSpec(getResponseType());

        return getNrInPorts() == 0 //
                ? new PortObjectSpec[]{responseSpec} //
                : new PortObjectSpec[]{responseSpec, inSpecs[0]};
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Stored settings are accepted as they are; required fields are checked later in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // can't validate here
    }

    @Override
    protected void
            loadValidatedSettingsFrom(final NodeSettingsRO settings)
                    throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

	/**
	 * A single media type serves both the request's accept header and response mapping.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
