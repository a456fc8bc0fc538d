/*
 * Deletes a folder with a single HTTP DELETE request to the configured server. execute reads the
 * base URL and client interceptors from the input configuration spec and builds the path from the
 * stored folder id. It sends the request through OkHttp and hands a successful response to the
 * selected response mapper, which builds the output table. configure checks the settings and gets
 * the matching table spec from the same mapper, so both methods depend on the shared settings
 * object that loadValidatedSettingsFrom fills. In both methods the input configuration passes
 * through unchanged as the second output.
 */
package com.bratavan.nodes.brevo.v3.operation.deletefolder;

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
 * This is the model implementation of DeleteFolder. Deletes a folder.
 */
class DeleteFolderNodeModel
        extends
            NodeModel
{
    private static final NodeLogger LOGGER =
            NodeLogger.getLogger(DeleteFolderNodeModel.class);

    private final DeleteFolderNodeSettings nodeSettings =
            new DeleteFolderNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteFolderNodeModel(final PortType[] inPorts,
            final PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec)
            throws Exception
    {
        final ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the default config spec is used. Otherwise the spec of the connected
        // configuration object supplies the URL and interceptors.
        if (this.getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        // create path and map variables
        String path = "/contacts/folders/{folderId}";
        // The id is converted to a string and path-encoded before it is substituted. For example,
        // folderId 42 gives /contacts/folders/42, which is appended directly to the server URL.
        path = path.replace("{folderId}", Utils
                .encodeUrlPathComponent(String.valueOf(nodeSettings.folderId())));

        // The server URL joined with the path must form a valid http or https URL, because
        // HttpUrl.parse yields null otherwise.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path)
                .newBuilder();

        final HttpUrl url = urlBuilder.build();

        // build request body
        RequestBody requestBody = null;

        // build http client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are registered first, then the logging interceptor is
        // added.
        configPortObjectSpec.addInterceptors(clientBuilder);
        final HttpLoggingInterceptor loggingInterceptor =
                new HttpLoggingInterceptor(message -> {
                    LOGGER.debug(message);
                });
        // BODY level logs headers and bodies at debug level, with the api-key header value
        // redacted. As a network interceptor it sees the request as it is sent over the network.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("api-key");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = clientBuilder.build();

        final Request.Builder builder = new Request.Builder();
        builder.url(url);

        exec.setProgress("Sending request");
        // The DELETE request carries no body, and OkHttp accepts a null body for this method.
        builder.method("DELETE", requestBody);

        final Request request = builder.build();
        final Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        final Response response = call.execute();

        // check if status code indicates success
        if (!response.isSuccessful()) {
            // Any status outside 200–299 fails the node. The message gives the code and, when the
            // body is non-empty, appends it, for example "Encountered HTTP status 404: " followed
            // by the body text.
            String msg = "Encountered HTTP status " + response.code();

            final String responseBodyString = response.body().string();
            if (responseBodyString != null && !responseBodyString.isEmpty()) {
                msg += ": " + responseBodyString;
            }
            throw new IOException(msg);
        }

        // The mapper picked by the result format setting turns the successful response into the
        // first output table.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
                .getTable(exec, response, getResponseType());

        // The output order matches the factory's ports: the table first, then the unchanged input
        // configuration.
        if (this.getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException
    {
        // Any validation error is replaced by a generic prompt, so the specific message does not
        // reach the user.
        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper that execute uses, which keeps the configured and
        // the executed table specs aligned.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        if (this.getNrInPorts() == 0) {
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException
    {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
    {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings, because loadSettingsFrom supplies a default for each missing key.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException
    {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException
    {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset()
    {
    }

    private String getResponseType()
    {
        return "";
    }

}
