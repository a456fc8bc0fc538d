/*
 * Runs one HTTP GET for the contacts of a list and returns the JSON response as a KNIME table. The
 * server URL and extra OkHttp interceptors come from the config port spec, or from
 * ConfigPortObjectSpec.DEFAULT when the node has no input port. The list id fills the path, and
 * each optional query parameter is added only when its enabled flag is set. The shared
 * nodeSettings instance is filled by loadValidatedSettingsFrom and is then read by both configure
 * and execute. Its response mapper turns the response into the output table, and when a config
 * input exists it is passed through as a second output.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactsfromlist;

import com.bratavan.nodes.brevo.v3.Utils;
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
 * This is the model implementation of GET /contacts/lists/{listId}/contacts.
 * Get all contacts in a specific list, by list id.
 */
class GetContactsFromListNodeModel extends NodeModel {
    /**
     * Used as the sink for the HTTP logging interceptor, so request and response traffic appears
     * only at debug level.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetContactsFromListNodeModel.class);
    /**
     * Holds the values that the dialog saved; configure and execute read them only after
     * loadValidatedSettingsFrom has copied them in.
     */
    private final GetContactsFromListNodeSettings nodeSettings;

    /**
     * Constructor for the node model.
     */
    protected GetContactsFromListNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);

        this.nodeSettings = new GetContactsFromListNodeSettings();
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // With no input port the default config is used; otherwise the first input's spec must be
        // a ConfigPortObjectSpec, or the cast throws ClassCastException.
        final ConfigPortObjectSpec configPortObjectSpec = getNrInPorts() == 0
            ? ConfigPortObjectSpec.DEFAULT
            : (ConfigPortObjectSpec)inObjects[0].getSpec();

        final String serverUrl = configPortObjectSpec.getUrl();
        String path =
                "/contacts/lists/{listId}/contacts";
        // The id is encoded as a path segment, so a listId of 42 gives
        // "/contacts/lists/42/contacts".
        path = path.replace("{listId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.listId())));
        // HttpUrl.parse returns null for a string it cannot parse, so newBuilder would then fail
        // with a NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Each optional parameter is sent only when its flag is on, and addQueryParameter encodes
        // the value; for example, limit 50 with limitEnabled appends "?limit=50".
        if (nodeSettings.modifiedSinceEnabled()) {
            urlBuilder.addQueryParameter("modifiedSince", String.valueOf(nodeSettings.modifiedSince()));
        }
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.offsetEnabled()) {
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        if (nodeSettings.sortEnabled()) {
            urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
        }
            final HttpUrl url = urlBuilder.build();
        // Stays null because OkHttp rejects a non-null body for GET in method().
        RequestBody requestBody = null;

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Config interceptors are added as application interceptors, while the logger below is a
        // network interceptor, so it logs the request as it actually goes out.
        configPortObjectSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The api-key header value is masked in the logs even at BODY level, which otherwise
        // prints all headers and bodies.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");

        requestBuilder.method("GET", requestBody);
        
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
        // Blocks until the response arrives; a network failure surfaces as an IOException from
        // execute.
        final Response response = call.execute();

        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            // For a failed status the response body is read in full and appended, giving a message
            // such as "Encountered HTTP status 400: " followed by the body, or just the status
            // when the body is empty.
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        // The mapper chosen by resultFormat builds the table, using the same response type that
        // configure passes to getSpec, so the two specs match.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output count follows the input count: the table alone with no config port, or the
        // table plus the unchanged config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        }

        return new PortObject[] { responseTable, inObjects[0] };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message that asks the user to
        // configure the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException(
                "Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper that execute uses, so the declared columns match the
        // produced table.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        }

        return new PortObjectSpec[] { responseSpec, inSpecs[0] };
    }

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

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The single media type, used both as the accept header and as the format given to the mapper.
     */
    private String getResponseType() {
        return "application/json";
    }
}
