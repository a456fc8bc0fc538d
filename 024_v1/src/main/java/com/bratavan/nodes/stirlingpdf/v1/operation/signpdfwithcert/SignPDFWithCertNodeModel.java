/*
 * Signs a PDF by posting it, along with optional certificate material and signature options, as a
 * multipart form to the server's cert-sign endpoint, then turns the reply into a table. The server
 * address and any extra HTTP interceptors come from a ConfigPortObjectSpec on the first input
 * port, or from its DEFAULT when the node has no inputs. configure and execute both read the one
 * SignPDFWithCertNodeSettings instance, which the framework fills through
 * loadValidatedSettingsFrom. Both methods must return ports in the same order: the response table
 * first, then the passed-through config.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.signpdfwithcert;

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

class SignPDFWithCertNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger
            .getLogger(SignPDFWithCertNodeModel.class);

    /**
     * Shared by configure, execute and the settings hooks; whatever loadValidatedSettingsFrom last
     * stored is what the next configure or execute reads.
     */
    private final SignPDFWithCertNodeSettings nodeSettings = new SignPDFWithCertNodeSettings();

    /**
     * The caller chooses the port layout; the rest of the class tells the standalone form from the
     * config-input form by testing getNrInPorts() == 0.
     */
    protected SignPDFWithCertNodeModel(PortType[] inPorts,
            PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {
        /*
         * Connection
         */

        final ConfigPortObjectSpec configPortObjectSpec;

        // With no input port the built-in default connection is used; otherwise the first input's
        // spec is cast, so a port object of another spec type fails here with ClassCastException.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0]
                    .getSpec();
        }

        final String serverUrl = configPortObjectSpec.getUrl();

        /*
         * Request
         */

        final String path = "/api/v1/security/cert-sign";

        // The endpoint path is appended to the configured server URL as plain text, so a base
        // ending in /stirling becomes .../stirling/api/v1/security/cert-sign.
        final HttpUrl.Builder urlBuilder = HttpUrl
                .parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        RequestBody requestBody = RequestBody.create(new byte[0], null);

        final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        bodyBuilder.setType(MultipartBody.FORM);

        // fileInput is added unconditionally because validateSettings already rejects a null or
        // empty one; every later part is added only when its Enabled flag is true.
        bodyBuilder.addFormDataPart("fileInput",
                Utils.getFilename(nodeSettings.fileInput()),
                Utils.getRequestBody(nodeSettings.fileInput()));

        // Scalar options become plain form fields through String.valueOf, so booleans are sent as
        // true or false and pageNumber 3 as "3"; an enabled String field whose value is null is
        // sent as the text null.
        if (nodeSettings.certTypeEnabled()) {
            bodyBuilder.addFormDataPart("certType",
                    String.valueOf(nodeSettings.certType()));
        }
        // File options send the file name and content taken from Utils, the same way as fileInput.
        if (nodeSettings.privateKeyFileEnabled()) {
            bodyBuilder.addFormDataPart("privateKeyFile",
                    Utils.getFilename(nodeSettings.privateKeyFile()),
                    Utils.getRequestBody(nodeSettings.privateKeyFile()));
        }
        if (nodeSettings.certFileEnabled()) {
            bodyBuilder.addFormDataPart("certFile",
                    Utils.getFilename(nodeSettings.certFile()),
                    Utils.getRequestBody(nodeSettings.certFile()));
        }
        if (nodeSettings.p12FileEnabled()) {
            bodyBuilder.addFormDataPart("p12File",
                    Utils.getFilename(nodeSettings.p12File()),
                    Utils.getRequestBody(nodeSettings.p12File()));
        }
        if (nodeSettings.jksFileEnabled()) {
            bodyBuilder.addFormDataPart("jksFile",
                    Utils.getFilename(nodeSettings.jksFile()),
                    Utils.getRequestBody(nodeSettings.jksFile()));
        }
        if (nodeSettings.passwordEnabled()) {
            bodyBuilder.addFormDataPart("password",
                    String.valueOf(nodeSettings.password()));
        }
        if (nodeSettings.showSignatureEnabled()) {
            bodyBuilder.addFormDataPart("showSignature",
                    String.valueOf(nodeSettings.showSignature()));
        }
        if (nodeSettings.reasonEnabled()) {
            bodyBuilder.addFormDataPart("reason",
                    String.valueOf(nodeSettings.reason()));
        }
        if (nodeSettings.locationEnabled()) {
            bodyBuilder.addFormDataPart("location",
                    String.valueOf(nodeSettings.location()));
        }
        if (nodeSettings.nameEnabled()) {
            bodyBuilder.addFormDataPart("name",
                    String.valueOf(nodeSettings.name()));
        }
        if (nodeSettings.pageNumberEnabled()) {
            bodyBuilder.addFormDataPart("pageNumber",
                    String.valueOf(nodeSettings.pageNumber()));
        }
        if (nodeSettings.showLogoEnabled()) {
            bodyBuilder.addFormDataPart("showLogo",
                    String.valueOf(nodeSettings.showLogo()));
        }

        requestBody = bodyBuilder.build();

        /*
         * Client
         */

        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient()
                .newBuilder();

        // The connection config's interceptors go in before the logging interceptor is built, so
        // they are part of the client that sends the request.
        configPortObjectSpec.addInterceptors(httpClientBuilder);

        // Logs headers only, never bodies, at debug level through the node logger; as a network
        // interceptor it sees the request as sent, with any X-API-KEY value redacted.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        loggingInterceptor.redactHeader("X-API-KEY");
        httpClientBuilder.addNetworkInterceptor(loggingInterceptor);

        final OkHttpClient client = httpClientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        // Upload accounts for half of the node's progress; for example, 2 MB written of 8 MB gives
        // 0.25 of this sub-progress, which is 0.125 overall.
        final ExecutionMonitor uploadProgress = exec.createSubProgress(0.5);

        // The finished multipart body is wrapped so each write reports bytes written against total
        // length; it must be wrapped before it is attached to the request builder below.
        requestBody = new CountingRequestBody(requestBody,
                (bytesWritten, contentLength) -> uploadProgress.setProgress(
                        (double) bytesWritten / contentLength,
                        () -> Utils.humanReadableByteCountSI(bytesWritten)
                                + " / "
                                + Utils.humanReadableByteCountSI(
                                        contentLength)));
        requestBuilder.method("POST", requestBody);

        // The Accept header and both response-mapper calls use getResponseType, so the table is
        // built for the same media type that was requested.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();

        /*
         * Call
         */

        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        // Blocks until the server answers; the upload progress above advances during this call as
        // the body is written.
        final Response response = call.execute();

        // A non-2xx status becomes an IOException carrying the code and, when the body has text,
        // that text too, e.g. "Encountered HTTP status 400: " followed by the body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();

            final String bodyString = response.body().string();

            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }

            throw new IOException(message);
        }

        /*
         * Response
         */

        final BufferedDataTable responseTable = nodeSettings
                .getResponseMapper().getTable(exec, response,
                        getResponseType());

        /*
         * Result
         */

        if (getNrInPorts() == 0) {
            // This output order must match configure: the response table, then the unchanged
            // config object when an input port exists.
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    /**
     * Checks only the settings and makes no network call; any validation failure, whatever its own
     * message, is replaced by one generic message asking the user to configure the node.
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        /*
         * Check settings
         */

        try {
            nodeSettings.validateSettings();
        } catch (final InvalidSettingsException e) {
            throw new InvalidSettingsException(
                    "Missing configuration – please configure the node.");
        }

        /*
         * Response spec
         */

        final DataTableSpec responseSpec = nodeSettings.getResponseMapper()
                .getSpec(getResponseType());

        /*
         * Result spec
         */

        if (getNrInPorts() == 0) {
            // Mirrors execute's outputs, passing the input config spec through unchanged as the
            // second output.
            return new PortObjectSpec[] { responseSpec };
        } else {
            return new PortObjectSpec[] { responseSpec, inSpecs[0] };
        }
    }

    /**
     * No state is kept between executions, so there is nothing to load or save here.
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Incoming settings are not checked at this stage; required values are enforced later in
     * configure through nodeSettings.validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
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
     * The media type is fixed, so the node always requests, and maps the reply as, a PDF.
     */
    private String getResponseType() {
        return "application/pdf";
    }
}
