/*
 * Sends a GET request to an issue's tag-values path and turns the JSON response into a table.
 * configure validates the settings and announces output specs before execution. execute takes the
 * server URL and interceptors from the incoming config spec, fills the path template from the
 * settings, and sends the request with OkHttp. It throws on a non-success status and otherwise
 * hands the response to the selected mapper. Settings arrive only through
 * loadValidatedSettingsFrom, and the model keeps no internal state between runs.
 */
package com.bratavan.nodes.sentry.v0.operation.listatagsvaluesrelatedtoanissue;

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

class ListATagsValuesRelatedToAnIssueNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListATagsValuesRelatedToAnIssueNodeModel.class);

    private final ListATagsValuesRelatedToAnIssueNodeSettings nodeSettings = new ListATagsValuesRelatedToAnIssueNodeSettings();

    protected ListATagsValuesRelatedToAnIssueNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        // Without an input port the default spec is used. Otherwise the first input's spec
        // supplies both the server URL and the interceptors.
        ConfigPortObjectSpec configPortObjectSpec;
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced by the setting passed through Utils.encodeUrlPathComponent.
        // String.valueOf would turn a null into the text "null", but configure rejects null values
        // before execution.
        String path = "/api/0/organizations/{organization_id_or_slug}/issues/{issue_id}/tags/{key}/values/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{issue_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.issueId())));
        path = path.replace("{key}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.key())));
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();
        // GET carries no body, so requestBody stays null; OkHttp's Request.Builder.method rejects
        // a non-null body for GET.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the config spec are added first. The logger is added as a network
        // interceptor, so it records the request as actually sent, after application interceptors
        // have run. That is why the Authorization header is redacted in the log.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level writes full request and response bodies to the debug log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept value comes from getResponseType, the same string given to the mapper here
        // and to getSpec in configure. This keeps the announced spec and the produced table
        // consistent.
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        Response response = call.execute();
        // isSuccessful covers codes 200 to 299. Any other code becomes an IOException such as
        // "Encountered HTTP status 404", with ": " and the body appended when the body is
        // non-empty.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is chosen by the stored result format identifier. An unknown identifier makes
        // getResponseMapper throw before any table is built.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The config input is returned unchanged as the second output, so a following node can
        // reuse the same connection settings.
        if (getNrInPorts() == 0) {
            return new PortObject[] { responseTable };
        } else {
            return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any specific validation message is replaced by one generic message, so the user sees
        // only that configuration is missing.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The output spec comes from the selected mapper and the response type alone, so it is
        // known before any request is made.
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

    private String getResponseType() {
        return "application/json";
    }
}
