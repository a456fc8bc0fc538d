/*
 * Sends a PATCH request to the SCIM user path of one member within an organization, using the
 * server URL and client interceptors from the incoming configuration spec. The path placeholders
 * are filled with encoded setting values, and the body text is sent as JSON. A non-success status
 * becomes an IOException carrying the status and the response body. A successful response goes
 * through the mapper chosen by the result format. configure validates the settings and returns
 * that mapper's spec. Both configure and execute pass the input through as the second output when
 * an input port exists.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanorganizationmembersattributes;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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

class UpdateAnOrganizationMembersAttributesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER =
        NodeLogger.getLogger(UpdateAnOrganizationMembersAttributesNodeModel.class);

    private final UpdateAnOrganizationMembersAttributesNodeSettings nodeSettings =
        new UpdateAnOrganizationMembersAttributesNodeSettings();

    protected UpdateAnOrganizationMembersAttributesNodeModel(final PortType[] inPorts,
        final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
        throws Exception {

        // prepare request
        final ConfigPortObjectSpec configPortObjectSpec;
        // Without an input port, the default configuration supplies the server URL; the factory
        // gives this node one input, so here the spec comes from the incoming config object.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Users/{member_id}";
        // String.valueOf turns a null setting into the text "null" rather than throwing; each
        // value is encoded before it replaces its placeholder.
        path = path.replace("{organization_id_or_slug}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{member_id}",
            Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.memberId())));

        // HttpUrl.parse returns null when serverUrl plus path is not a valid http or https URL, so
        // a bad server URL shows up here as a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);
        // The body text from the settings is sent unchanged, with media type application/json.
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();

        // The configuration's interceptors go on the builder before the logging interceptor; as a
        // network interceptor, the latter sees the request as it goes out on the wire.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor((String logMessage) -> LOGGER.debug(logMessage));
        // The BODY level writes request and response headers and bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // The endpoint is called with PATCH, carrying the JSON body.
        requestBuilder.method("PATCH", requestBody);
        final Request request = requestBuilder.build();

        // send request
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response headers arrive or the call fails with an IOException.
        final Response response = call.execute();
        // isSuccessful covers status codes 200 to 299; any other code becomes an IOException whose
        // message holds the status and, when present, the response body text, for example
        // "Encountered HTTP status 404: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if ((bodyString != null) && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the result format turns the response into the output table.
        final BufferedDataTable responseTable =
            nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Same output shape as configure: the table alone without an input port, otherwise the
        // table plus the passed-through input object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {responseTable};
        }
        return new PortObject[] {responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
        throws InvalidSettingsException {

        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            // The specific message from validateSettings is replaced by a generic one asking the
            // user to configure the node.
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // Built by the same mapper that execute uses, so the table spec seen downstream matches
        // the executed table.
        final DataTableSpec responseSpec =
            nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {responseSpec};
        }
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }

    /**
     * The node keeps no internal state to load or save.
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Empty; settings are checked in configure through nodeSettings.validateSettings instead.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
        throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The empty string is passed as the response type to both getSpec and getTable.
     */
    private String getResponseType() {
        return "";
    }
}
