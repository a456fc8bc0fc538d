/*
 * Sends one HTTP POST to the document-status endpoint and turns the response into a KNIME table.
 * execute takes the connection config from the optional first input port, or
 * ConfigPortObjectSpec.DEFAULT when the node has no input. It builds the URL from the document ID
 * and a form body holding the document key, then lets the config register interceptors ahead of a
 * debug logging interceptor. configure validates the settings and predicts the output spec with
 * the same mapper and response type that execute uses, so the two must stay in step. When an input
 * port exists, its object is passed through unchanged as a second output.
 */
package com.bratavan.nodes.deepl.v2.operation.getdocumentstatus;

import com.bratavan.nodes.deepl.v2.Utils;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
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

class GetDocumentStatusNodeModel extends NodeModel {

    /* ------- Logger ------- */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(GetDocumentStatusNodeModel.class);

    /* ------- Models/Classes ------- */
    private final GetDocumentStatusNodeSettings nodeSettings = new GetDocumentStatusNodeSettings();

    /* ------- Constructor ------- */
    protected GetDocumentStatusNodeModel(
        final PortType[] inPorts,
        final PortType[] outPorts
    ) {
        super(inPorts, outPorts);
    }

    /* ------- Model Operations ------- */
    @Override
    protected PortObject[] execute(
        final PortObject[] inObjects,
        final ExecutionContext exec
    ) throws Exception {

        // The port count decides the branch: a node built without inputs uses the default config,
        // otherwise the first input's spec is cast to ConfigPortObjectSpec.
        ConfigPortObjectSpec configPortObjectSpec = (getNrInPorts() == 0)
            ? ConfigPortObjectSpec.DEFAULT // if no custom config option setup
            : (ConfigPortObjectSpec) inObjects[0].getSpec();

        // ------- Prepare input data ------- //
        String serverUrl = configPortObjectSpec.getUrl();

        String path = "/v2/document/{document_id}";
        // The encoded ID replaces the placeholder; with server URL S and an ID that encodes
        // unchanged, such as abc, the final address is S/v2/document/abc.
        path = path.replace("{document_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.documentId())));

        // HttpUrl.parse returns null for a malformed address, so newBuilder then throws
        // NullPointerException and the node fails.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // prepare body
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // The key is sent as a form-urlencoded field named document_key in the body, not in the
        // URL.
        bodyBuilder.add("document_key", String.valueOf(nodeSettings.documentKey()));
        requestBody = bodyBuilder.build();

        // ------- Prepare request ------- //

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config registers its own interceptors before the logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BASIC level writes only the request line and response status to the debug log, so the
        // document_key form field is not logged.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Redaction only affects what is logged; BASIC prints no headers, but this keeps
        // Authorization hidden if the level is raised.
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        // ------- Send request ------- //

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);
        // The accept header and the mapper both use getResponseType, so the table is parsed as the
        // same media type that was requested.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);

        // ------- Receive response ------- //

        exec.setProgress("Receiving response");
        // Blocking call on the execution thread; network failures surface as IOException and fail
        // the node.
        Response response = call.execute();
        // Any status outside 200–299 fails the node, and the body is appended when it has text: a
        // 404 with body X gives "Encountered HTTP status 404: X".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String body = response.body().string();
            if (body != null && !body.isEmpty()) {
                message += ": " + body;
            }
            throw new IOException(message);
        }

        // ------- Handle response ------- //

        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order matches configure: the response table first, then the unchanged input
        // object when an input exists.
        return (getNrInPorts() == 0)
            ? new PortObject[]{responseTable}
            : new PortObject[]{responseTable, inObjects[0]};
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inObjectSpecs) throws InvalidSettingsException {

        try {
            // Any validation failure is replaced by one generic message, so the dialog is where
            // the specific missing field is reported.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException ex) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // The spec comes from the selected mapper and response type alone, without sending a
        // request.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        return (getNrInPorts() == 0)
            ? new PortObjectSpec[]{responseSpec}
            : new PortObjectSpec[]{responseSpec, inObjectSpecs[0]};
    }

    @Override
    protected void loadInternals(File nodeInternDir,
            ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internal data to load
    }

    @Override
    protected void saveInternals(File nodeInternDir,
            ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internal data to save
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // no validation required
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // validateSettings accepts anything, so incomplete settings are loaded here and only
        // rejected later by configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
        // nothing to reset
    }

    /* ------- Internal Methods ------- */

    private String getResponseType() {
        // One media type used for the accept header, the table mapping and the spec.
        return "application/json";
    }
}
