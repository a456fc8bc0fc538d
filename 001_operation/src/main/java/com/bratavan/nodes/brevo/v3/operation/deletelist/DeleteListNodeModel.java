/*
 * Sends an HTTP DELETE for one contact list to the server named by the incoming config and turns
 * the response into a table. configure validates the settings and declares output specs before
 * execution. execute builds the URL from the configured list id and sends the request through an
 * OkHttp client carrying the config's interceptors plus body logging. It fails on any non-2xx
 * status. The mapper picked by the result-format setting converts the response into the first
 * output, and the input config object is forwarded unchanged as the second.
 */
package com.bratavan.nodes.brevo.v3.operation.deletelist;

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
 * <code>NodeModel</code> for the "DeleteList" node of Brevo.
 */
class DeleteListNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteListNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and written out by saveSettingsTo; configure and execute
     * read the list id and result format from it.
     */
    private final DeleteListNodeSettings nodeSettings = new DeleteListNodeSettings();

    protected DeleteListNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default config is used; otherwise the first input's spec supplies
        // the server URL and interceptors.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverUrl = configPortObjectSpec.getUrl();
        String path = "/contacts/lists/{listId}";
        // The list id is converted to text and path-encoded before substitution, so list 42 yields
        // "/contacts/lists/42", which is appended to the server URL.
        path = path.replace("{listId}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.listId())));
        // HttpUrl.parse returns null for a string it cannot parse, so a malformed server URL makes
        // newBuilder fail with NullPointerException.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        final HttpUrl url = urlBuilder.build();
        // The DELETE carries no body; OkHttp accepts a null body for this method.
        RequestBody requestBody = null;
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors to the builder before the logging interceptor
        // is attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs headers and full bodies at debug level through the node logger. As a network
        // interceptor, it sees the request as actually sent.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> {
            LOGGER.debug(logMessage);
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // The api-key header value is masked in log output so the key is not written to the log.
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives; connection failures surface as IOException and fail
        // the node.
        final Response response = call.execute();
        // isSuccessful means a 2xx status. Anything else becomes an IOException whose message
        // holds the code and, if non-empty, the body, e.g. "Encountered HTTP status 404" followed
        // by ": " and the body text.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is resolved from the stored result-format identifier and builds the output
        // table from the response.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());
        // The output array shape mirrors configure: the table first, then the unchanged input
        // config object.
        if (getNrInPorts() == 0) {
            return new PortObject[] {
                    responseTable,
            };
        }
        return new PortObject[] {
                responseTable,
                inObjects[0],
        };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation error is replaced with a generic message asking the user to configure the
        // node, so the original detail is not shown.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the declared
        // and produced table specs match.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[] {
                    responseSpec,
            };
        }
        return new PortObjectSpec[] {
                responseSpec,
                inSpecs[0],
        };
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
        // Replaces the held values; keys missing from the store fall back to the defaults in
        // DeleteListNodeSettings.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "";
    }
}
