/*
 * Sends one HTTP DELETE to the "files/dsyms" endpoint of a project, using the settings captured by
 * the dialog. The server base URL and any extra request interceptors come from the configuration
 * object on the input port. configure validates the settings and derives the output table spec
 * from the chosen response mapper. execute builds the URL, sends the request, turns a non-success
 * status into an IOException, and maps a successful response into a table through the same mapper.
 * The input configuration is forwarded unchanged as the second output.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaspecificprojectsdebuginformationfile;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.data.DataTableSpec;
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

class DeleteASpecificProjectsDebugInformationFileNodeModel extends NodeModel {
    private final static NodeLogger LOGGER = NodeLogger.getLogger(DeleteASpecificProjectsDebugInformationFileNodeModel.class);

    private final DeleteASpecificProjectsDebugInformationFileNodeSettings nodeSettings
        = new DeleteASpecificProjectsDebugInformationFileNodeSettings();

    protected DeleteASpecificProjectsDebugInformationFileNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        ConfigPortObjectSpec configPortObjectSpec;
        // With no input port the default configuration spec supplies the server URL; otherwise the
        // spec on port 0 is used.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        String serverUrl = configPortObjectSpec.getUrl();
        // Each placeholder is replaced with a percent-encoded value, so a slug containing "/" or
        // spaces cannot alter the path structure. String.valueOf would render null as "null", but
        // configure's validation rejects null values first.
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/files/dsyms/";
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));

        // serverUrl plus path must form an absolute http or https URL; HttpUrl.parse returns null
        // for anything else.
        var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        
        // The file id goes in the query string, not the path, e.g. ".../files/dsyms/?id=abc".
        urlBuilder.addQueryParameter("id", String.valueOf(nodeSettings.id()));

        HttpUrl url = urlBuilder.build();
        // DELETE is sent without a body; OkHttp accepts a null body for this method.
        final RequestBody requestBody = null;
        var clientBuilder = new OkHttpClient().newBuilder();
        // Interceptors from the configuration spec are added before the logging interceptor is
        // attached.
        configPortObjectSpec.addInterceptors(clientBuilder);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
            logLine -> LOGGER.debug(logLine));
        // BODY level logs headers and payloads at debug level, and redactHeader masks the
        // Authorization value in those lines. As a network interceptor, it sees the request
        // exactly as it goes out, after the interceptors added above.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        var client = clientBuilder.build();
        var requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        var request = requestBuilder.build();
        var call = client.newCall(request);
        exec.setProgress("Receiving response");
        // Synchronous call; it blocks until the response headers arrive or the connection fails.
        var response = call.execute();
        // Any status outside 200–299 aborts the node. The message includes the body when there is
        // one, e.g. "Encountered HTTP status 404: {...}".
        if (!response.isSuccessful()) {
            String message = "Encountered HTTP status " + response.code();
		    String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            } 
            throw new IOException(message);
        }
        // Uses the same mapper and response type as configure, so the table matches the spec
        // announced there.
        var responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObject[]{responseTable};
        } else {
            return new PortObject[]{responseTable, inObjects[0]};
        }
    }

    /**
     * The empty response type is passed to both getSpec and getTable, which keeps the two outputs
     * consistent.
     */
    private String getResponseType() {
        return "";
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The specific validation message is replaced with a generic one, so an unconfigured node
        // shows a single prompt.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
            return new PortObjectSpec[]{responseSpec};
        } else {
            // The input spec is forwarded as the second output spec, mirroring execute's
            // pass-through of inObjects[0].
            return new PortObjectSpec[]{responseSpec, inSpecs[0]};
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

    /**
     * Nothing is checked at this stage; missing or empty values are caught later by configure's
     * call to validateSettings.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * Stored values are copied as they are; absent keys fall back to the defaults in
     * loadSettingsFrom.
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

}
