/*
 * Executes the node by sending a POST to a project's teams endpoint for the configured
 * organization, project and team, then turns the reply into a table. The server URL and client
 * interceptors come from the configuration spec on the input port, and the settings object, filled
 * through loadValidatedSettingsFrom, supplies the three path values and the result format.
 * configure validates those settings and predicts the output spec from the chosen mapper. execute
 * builds the request, throws an IOException on a non-success status, and returns the mapped table
 * with the input configuration passed through.
 */
package com.bratavan.nodes.sentry.v0.operation.addateamtoaproject;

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

/**
 * This is the model implementation of AddATeamToAProject.
 * Add a Team to a Project.
 */
@SuppressWarnings("java:S110")
class AddATeamToAProjectNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AddATeamToAProjectNodeModel.class);

    private final AddATeamToAProjectNodeSettings nodeSettings = new AddATeamToAProjectNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected AddATeamToAProjectNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {

        // Without an input port, the built-in default spec supplies the URL and interceptors.
        ConfigPortObjectSpec configPortObjectSpec;
        if(getNrInPorts() == 0){
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        }else{
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
        String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/teams/{team_id_or_slug}/";
        // Each placeholder is replaced by its encoded setting; String.valueOf turns a null setting
        // into the text null.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
        path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
        path = path.replace("{team_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.teamIdOrSlug())));
        // The path begins with a slash, so a serverUrl ending in a slash yields a double slash;
        // for example a base ending in host, with org o, project p and team t, gives
        // host/api/0/projects/o/p/teams/t/.
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
        HttpUrl url = urlBuilder.build();

        // OkHttp rejects a POST without a body, so an empty byte array with no media type is sent
        // instead.
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        var httpBuilder = new OkHttpClient().newBuilder();
        // The spec adds its interceptors to this builder; they must be in place before build is
        // called, because the built client is fixed.
        configPortObjectSpec.addInterceptors(httpBuilder);

        // add logging, keeping credentials out of the log
        var logging = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        // BODY level logs request and response headers and bodies through the debug logger.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        logging.redactHeader("Authorization");
        httpBuilder.addNetworkInterceptor(logging);

        var httpClient = httpBuilder.build();

        var requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("POST", requestBody);

        // The same media type is passed to the mapper below and to getSpec in configure, so the
        // predicted spec and the produced table are built for one response type.
        requestBuilder.header("accept", getResponseType());

        Request request = requestBuilder.build();

        Call call = httpClient.newCall(request);

        exec.setProgress("Receiving response");
        Response response = call.execute();
        // Any status outside 200–299 becomes an IOException carrying the code and, when present,
        // the body text, e.g. "Encountered HTTP status 404: " followed by the body.
        if(!response.isSuccessful()){
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()){
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }

        // interpret response
        BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Output order matches the factory's ports: the table first, then the unchanged input
        // configuration so that downstream nodes can reuse it.
        if(getNrInPorts() == 0){
            return new PortObject[]{ responseTable };
        }else{
            return new PortObject[]{ responseTable, inObjects[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        try{
            nodeSettings.validateSettings();
        }catch (InvalidSettingsException e) {
            // The specific validation message is replaced by one generic prompt to configure the
            // node.
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }

        // Predicts the table columns from the chosen mapper and media type without sending a
        // request.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if(getNrInPorts() == 0){
            return new PortObjectSpec[]{ responseSpec };
        }else{
            return new PortObjectSpec[]{ responseSpec, inSpecs[0] };
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Values are loaded without checks; missing values are caught when configure runs
        // validateSettings.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }

    private String getResponseType() {
        return "application/json";
    }

}
