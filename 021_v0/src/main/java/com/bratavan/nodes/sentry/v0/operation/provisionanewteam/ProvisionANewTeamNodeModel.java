/*
 * Sends the node's request. configure validates the settings and predicts the output specs.
 * execute POSTs the configured JSON body to the SCIM Groups endpoint of the chosen organization on
 * the server named by the incoming configuration, then turns the response into a table. Settings
 * arrive through loadValidatedSettingsFrom into one ProvisionANewTeamNodeSettings instance that
 * both methods read. The incoming configuration object is passed through unchanged as the second
 * output. getResponseType supplies one media type to the accept header, the mapper's table and its
 * spec.
 */
package com.bratavan.nodes.sentry.v0.operation.provisionanewteam;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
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
 * The NodeModel of the "ProvisionANewTeamNode".
 */
class ProvisionANewTeamNodeModel extends NodeModel {


    private final static NodeLogger LOGGER = NodeLogger.getLogger(ProvisionANewTeamNodeModel.class);

    private final ProvisionANewTeamNodeSettings nodeSettings = new ProvisionANewTeamNodeSettings();

    protected ProvisionANewTeamNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // use the connected configuration, or the default one without an input port
        ConfigPortObjectSpec spec;
        // Without an input port, the shared default spec supplies the server URL and interceptors,
        // and the output array then holds only the table.
        if(getNrInPorts() == 0) {
        	spec = ConfigPortObjectSpec.DEFAULT;
        }
        else
        {
        	spec = (ConfigPortObjectSpec)inObjects[0].getSpec();
		}

    	// derive url from spec
    	final String serverUrl = spec.getUrl();

        // replace parameter placeholders with their respective values
        String path = "/api/0/organizations/{organization_id_or_slug}/scim/v2/Groups";
        // The slug goes through Utils.encodeUrlPathComponent before it replaces the placeholder;
        // String.valueOf turns a null slug into the text null instead of throwing. The joined
        // server URL and path must parse as an http or https URL, because HttpUrl.parse returns
        // null otherwise and the next step fails.
        path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));

        // create base for REST API Url
        HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // construct the resulting URL
        HttpUrl url = urlBuilder.build();

        // initialize the request body with the default value
        RequestBody requestBody = RequestBody.create(new byte[0], null);

        // prepare request body (if supported)
        requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

        // prepare HTTP client
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        spec.addInterceptors(clientBuilder);

        // Logs the full request and response, headers and bodies, at debug level through the node
        // logger, with the Authorization header value redacted. As a network interceptor it sees
        // the request as it goes on the wire, after the spec's interceptors were registered on the
        // same builder.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOGGER::debug);
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);

        OkHttpClient client = clientBuilder.build();

        // prepare HTTP request
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);


        // send http request
        exec.setProgress("Sending request");
        // POST carrying the JSON body; the accept header asks for the same media type that
        // getResponseType later hands to the mapper.
        requestBuilder.method("POST", requestBody);

        // set request header accept
        requestBuilder.header("accept", getResponseType());
        Request request = requestBuilder.build();

        Call call = client.newCall(request);

        // get response of HTTP request
        exec.setProgress("Receiving response");
        // Blocking call on the executing thread; connection failures surface as IOException and
        // fail the node.
        Response response = call.execute();

        // handle error response
        if (!response.isSuccessful()) {
            // For example, status 409 with body conflict yields the message Encountered HTTP
            // status 409: conflict, while an empty body leaves only the status part.
            String message = "Encountered HTTP status " + response.code();
            String bodyString = response.body().string();
            if(bodyString != null && !bodyString.isEmpty()) {
                message += ": " + bodyString;
            }
            throw new IOException(message);
        }
        // The mapper chosen by the stored result format builds the output table from the
        // successful response.
        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // The output order follows the factory's port declaration: the table first, then the
        // configuration object unchanged.
        if(getNrInPorts() == 0)
        {
        	return new PortObject[] { responseTable };
        }
        else
        {
        // return response table
        	return new PortObject[] { responseTable, inObjects[0] };
        }
    }

    @SuppressWarnings("resource")
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Any validation failure is replaced by one generic message, so the specific reason from
        // the settings does not reach the user here.
        try {
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
        // The spec comes from the same mapper and media type that execute uses, so the predicted
        // columns match the table produced later.
        DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
    	
        if(getNrInPorts() == 0)
        {
        	return new PortObjectSpec[] { responseSpec };
        }
        else
        {
        // return response spec
        	return new PortObjectSpec[] { responseSpec, inSpecs[0]};
        }
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {}

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Values are copied in without further checks; they are validated when configure runs.
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {}

    /**
     * @return Response representation type.
     */
    private String getResponseType() {
        // Fixed media type shared by the accept header, the response mapper and the mapper's spec.
        return "application/json";
    }
}
