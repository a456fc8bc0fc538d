/*
 * Runs one GET request that lists the files of a vector store file batch and turns the JSON
 * response into a table. The server URL and any extra client interceptors come from the config
 * port object on the first input, or from ConfigPortObjectSpec.DEFAULT when the node has no input
 * ports. The two ids fill placeholders in the path, and each optional query parameter is added
 * only if its enabled flag is set. configure and execute both ask the selected response mapper for
 * their result, using the same response type. When an input exists, it is passed on unchanged as
 * the second output.
 */
package com.bratavan.nodes.openai.v1.operation.listfilesinvectorstorebatch;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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

class ListFilesInVectorStoreBatchNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListFilesInVectorStoreBatchNodeModel.class);

    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the model keeps no
     * other state.
     */
    private final ListFilesInVectorStoreBatchNodeSettings nodeSettings;

    protected ListFilesInVectorStoreBatchNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        nodeSettings = new ListFilesInVectorStoreBatchNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // The input port count decides where the connection settings come from, and later how many
        // outputs are returned.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/vector_stores/{vector_store_id}/file_batches/{batch_id}/files";
        RequestBody requestBody = null;
        // The ids are encoded as path components before substitution; String.valueOf turns a null
        // id into the text "null". The path begins with "/", so it is appended directly to the
        // server URL.
        path = path.replace("{vector_store_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));
        path = path.replace("{batch_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.batchId())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        // Parameters are appended in this order; for example, with only limit enabled and set to
        // 20, the query is just limit=20. addQueryParameter encodes each value.
        if (nodeSettings.limitEnabled()) {
            urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
        }
        if (nodeSettings.orderEnabled()) {
            urlBuilder.addQueryParameter("order", String.valueOf(nodeSettings.order()));
        }
        if (nodeSettings.afterEnabled()) {
            urlBuilder.addQueryParameter("after", String.valueOf(nodeSettings.after()));
        }
        if (nodeSettings.beforeEnabled()) {
            urlBuilder.addQueryParameter("before", String.valueOf(nodeSettings.before()));
        }
        if (nodeSettings.filterEnabled()) {
            urlBuilder.addQueryParameter("filter", String.valueOf(nodeSettings.filter()));
        }
        HttpUrl url = urlBuilder.build();
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config's interceptors are added before the logging interceptor. Because the logging
        // interceptor is added as a network interceptor, it runs after the application
        // interceptors and logs the request as sent, with the headers they add.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        // GET takes no body, so the body passed here is null.
        requestBuilder.method("GET", requestBody);
        requestBuilder.header("accept", getResponseType());
        // The beta header is always sent; it has no enabled flag.
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any non-2xx status becomes an IOException with the status code, plus the body text when
        // it is non-empty, for example "Encountered HTTP status 404: " followed by the server's
        // error body.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper reads the body of the successful response, using the same content type that
        // was sent in the accept header.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced with one generic message asking the user to configure
        // the node.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the same mapper and response type as execute, so the spec
        // announced here matches the table produced.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
        }
    }

    /**
     * Nothing is kept between runs apart from the settings, so there are no internals to load or
     * save.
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
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * The single media type is used both in the accept header and when asking the mapper for its
     * spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
