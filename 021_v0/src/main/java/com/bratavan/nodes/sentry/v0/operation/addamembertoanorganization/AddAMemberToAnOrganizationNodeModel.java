/*
 * Sends one POST request to the members path of an organization and turns the response into a
 * table. configure validates the settings and announces the table spec of the chosen result
 * format. execute builds the URL from the server address in the incoming configuration spec, posts
 * the JSON body, and hands a successful response to that same mapper. The settings object is
 * filled by loadValidatedSettingsFrom and read by both configure and execute. A non-success status
 * ends execution with an IOException; otherwise the input configuration is passed on next to the
 * table.
 */
package com.bratavan.nodes.sentry.v0.operation.addamembertoanorganization;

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

/**
 * This is the model implementation of AddAMemberToAnOrganization.
 *
 */
class AddAMemberToAnOrganizationNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddAMemberToAnOrganizationNodeModel.class);

    private final AddAMemberToAnOrganizationNodeSettings nodeSettings = new AddAMemberToAnOrganizationNodeSettings();

    /**
     * Constructor for the node model.
     *
     * @param inPorts The input port types.
     * @param outPorts The output port types.
     */
    protected AddAMemberToAnOrganizationNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Without an input port the default spec is used; otherwise the incoming configuration's
        // spec supplies the server URL and the interceptors.
        ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0) ? ConfigPortObjectSpec.DEFAULT
                : (ConfigPortObjectSpec) inObjects[0].getSpec();

        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/api/0/organizations/{organization_id_or_slug}/members/";

        // Example: if the encoded id is acme and the server URL is S, the request URL becomes
        // S/api/0/organizations/acme/members/, since the server URL is concatenated as is.
        path = path.replace("{organization_id_or_slug}",
                Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // The body text from the settings is sent unchanged as application/json; it is the same
        // text that validateSettings checks against the JSON schema.
        requestBody = RequestBody.create(nodeSettings.body(),
                MediaType.parse("application/json"));

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The spec's interceptors are added as application interceptors, while logging is a
        // network interceptor, so the log shows the request as actually sent, including headers
        // those interceptors add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
        // BODY level logs headers and full request and response bodies, routed to the node logger
        // at debug level.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method("POST", requestBody);
        // The accept header and the response mapper both use getResponseType, so the format
        // requested matches the one the mapper parses.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);
        exec.setProgress("Receiving response");

        // Blocks until the response arrives; network failures surface as an IOException from this
        // call.
        Response response = call.execute();

        if (!response.isSuccessful()) {
            // Example: a 403 whose body is the text t gives the message "Encountered HTTP status
            // 403: t"; an empty body leaves only the status part.
            String message = "Encountered HTTP status " + response.code();

            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // The mapper chosen by the result format setting turns the successful response into the
        // output table.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The number of outputs follows the input count: with an input port, its configuration
        // object is forwarded unchanged as the second output.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The specific validation message is replaced by a generic one, so the user is told to
        // configure the node rather than which field failed.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
        }

        // The spec comes from the same mapper and response type that execute uses, so the
        // announced columns match the table later produced.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // TODO clear any temporary data here (if applicable).
    }

    private String getResponseType() {
        return "application/json";
    }

}
