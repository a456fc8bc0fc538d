/*
 * Uploads one configured file to the server's database-import endpoint as a multipart POST and
 * turns the reply into a table. `execute` takes the server URL and HTTP interceptors from the
 * config port's spec. It wraps the body so upload progress reaches the execution context and logs
 * headers at debug level with the API key hidden. A non-success status fails with the body text,
 * while a success is mapped to a table by the selected `ResponseMapper`. `configure` validates the
 * shared settings and predicts the same table spec. The config port object is passed through
 * unchanged.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.importdatabase;

import com.bratavan.nodes.stirlingpdf.v1.CountingRequestBody;
import com.bratavan.nodes.stirlingpdf.v1.Utils;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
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
 * The {@link NodeModel} for the StirlingPDF node which uploads the configured file
 * to the server's database import endpoint.
 */
class ImportDatabaseNodeModel
    extends NodeModel
{
    /** Logger instance for diagnostic messages */
    private final static NodeLogger LOGGER = NodeLogger.getLogger(ImportDatabaseNodeModel.class);

    /**
     * Filled by `loadValidatedSettingsFrom` and read by `configure` and `execute`, so both act on
     * the last applied dialog values.
     */
    private final ImportDatabaseNodeSettings nodeSettings = new ImportDatabaseNodeSettings();

    protected ImportDatabaseNodeModel(final PortType[] inPorts, final PortType[] outPorts)
    {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception
    {
        final ConfigPortObjectSpec configSpec;
        // Without an input port the default spec supplies the URL. Otherwise the first port's spec
        // must be a `ConfigPortObjectSpec`, or the cast throws.
        if (getNrInPorts() == 0) {
            configSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        final String serverURL = configSpec.getUrl();

        // Create new request for the provided settings
        final String path = "/api/v1/database/import-database";
        // If the URL plus path is not a valid http or https URL, `HttpUrl.parse` returns null and
        // `newBuilder` throws a `NullPointerException`.
        final HttpUrl.Builder httpBuilder = HttpUrl.parse(serverURL + path).newBuilder();

        // build url incl. all parameters
        final HttpUrl url = httpBuilder.build();

        // request body
        RequestBody requestBody = RequestBody.create(new byte[] {}, null);

        var builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The part is named "fileInput". Its filename and content both come from the stored path
        // through `Utils`.
        builder.addFormDataPart("fileInput", Utils.getFilename(this.nodeSettings.fileInput()), Utils.getRequestBody(this.nodeSettings.fileInput()));
        // The multipart body replaces the empty placeholder created above.
        requestBody = builder.build();

        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first, ahead of the logging one added next.
        configSpec.addInterceptors(clientBuilder);

        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        // At HEADERS level every request and response header goes to the debug log, so the API key
        // value is masked there.
        loggingInterceptor.redactHeader("X-API-KEY");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient httpClient = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        // Upload progress fills half of this node's progress bar. For example, 5,000,000 of
        // 10,000,000 bytes written gives 0.5 of the sub-progress, which is 0.25 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);
        // Wrapping after the multipart build means the byte count covers the whole encoded body,
        // including part headers and boundaries.
        requestBody = new CountingRequestBody(requestBody,
            (bytesWritten, contentLength) -> //
            uploadProgress.setProgress(//
                (double) bytesWritten / contentLength, //
                () -> Utils.humanReadableByteCountSI(bytesWritten) + " / " + Utils.humanReadableByteCountSI(contentLength) //
            ) //
        );

        requestBuilder.method("POST", requestBody);

        requestBuilder.header("accept", getResponseType());

        // Build the request
        Request request = requestBuilder.build();

        // Make the call
        Call call = httpClient.newCall(request);
        exec.setProgress("Receiving response");
        // This blocks until the response headers arrive and throws `IOException` if the connection
        // fails.
        Response response = call.execute();

        // Throw an exception if the http status code indicates an error
        if (!response.isSuccessful())
        {
            // For example, a 500 reply with body "error" produces "Encountered HTTP status 500:
            // error". An empty body leaves just the status.
            String message = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty())
            {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }


        // The mapper chosen by the stored identifier reads the response into a table using the
        // execution context.
        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The returned array follows the out-port order: the table, then the incoming config
        // object passed on as is.
        if (getNrInPorts() == 0) return new PortObject[] {
            responseTable
        };
        return new PortObject[] {
            responseTable,
            inObjects[0]
        };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException
    {
        try
        {
            this.nodeSettings.validateSettings();
        }
        catch (final InvalidSettingsException e)
        {
            // The original validation message is replaced by a generic prompt, so the specific
            // missing field is not shown here.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the same mapper and response type as `execute`, so downstream nodes
        // see matching columns before the node runs.
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) return new PortObjectSpec[] {
            responseSpec
        };
        return new PortObjectSpec[] {
            responseSpec,
            inSpecs[0]
        };
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException
    {
        // pass
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
        throws IOException, CanceledExecutionException
    {
        // pass
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings)
    {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here, so any stored settings are accepted. Missing keys get the defaults
     * chosen in `loadSettingsFrom`.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException
    {
        // pass
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException
    {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset()
    {
        // pass
    }

    /**
     * Used both as the Accept header and as the type given to the mapper for spec and table.
     */
    private String getResponseType() {
        return "*/*";
    }

}
