/*
 * Sends an HTTP DELETE for one issue alert rule and turns the response into a table. configure
 * checks the settings and derives the output specs from the selected response mapper. execute
 * takes the server URL and interceptors from the incoming config spec, fills the three path
 * placeholders from the settings, sends the request and maps the successful response with the same
 * mapper. Both methods pass the config port through unchanged. Settings reach the model only
 * through loadValidatedSettingsFrom and leave it through saveSettingsTo.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanissuealertrule;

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

class DeleteAnIssueAlertRuleNodeModel extends NodeModel {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteAnIssueAlertRuleNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute, so both see the same
     * rule id and result format.
     */
    private final DeleteAnIssueAlertRuleNodeSettings nodeSettings;

    protected DeleteAnIssueAlertRuleNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new DeleteAnIssueAlertRuleNodeSettings();
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no in-port there is no config object to read, so the default spec provides the
        // server URL.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();

    	// Each placeholder is replaced by its path-encoded setting. For example, organization
    	// "org1", project "proj1" and rule id 42 give "/api/0/projects/org1/proj1/rules/42/".
    	String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/rules/{rule_id}/";
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		path = path.replace("{rule_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.ruleId())));
		// The server URL is joined to the path as plain text. HttpUrl.parse returns null for a
		// string that is not a valid http or https URL, so a malformed server URL fails at
		// newBuilder.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
        // DELETE is sent with no body. OkHttp allows a null body for this method.
        RequestBody requestBody = null;
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        // The config spec adds its own interceptors first, before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        // Registered as a network interceptor, so it logs the request as it goes on the wire,
        // including any headers added earlier. Level BODY logs both headers and bodies at debug
        // level.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // keep credentials out of the debug log
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        OkHttpClient client = clientBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        Request request = requestBuilder.build();
        Call call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Blocks until the response arrives. A connection failure raises an IOException that fails
        // the node.
        Response response = call.execute();
        // Any non-2xx status fails the node. For example, a 404 with a JSON body gives
        // "Encountered HTTP status 404: {...}", and an empty body leaves just the status.
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper is chosen by the stored result format, so this table has the same spec that
        // configure reported.
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        // The number of returned objects must equal the number of out-ports: only the table
        // without an in-port, otherwise the table plus the incoming config object.
        if (this.getNrInPorts() == 0) {
            return new PortObject[]{
                responseTable
            };
        }
        return new PortObject[]{
            responseTable,
            inObjects[0]
        };
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try {
            // Any validation failure is replaced by one generic message, so the specific missing
            // field is not reported here.
            nodeSettings.validateSettings();
        } catch(InvalidSettingsException e) {
             throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and response type that execute uses, so the
        // downstream spec matches the actual output.
        DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{
                responseSpec
            };
        }
        return new PortObjectSpec[]{
            responseSpec,
            inSpecs[0]
        };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Loads straight into the shared settings object. Keys that are missing take their
        // defaults instead of raising an error.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    private String getResponseType() {
        return "";
    }
}
