/*
 * Sends one GET request that lists the users of a project and turns the JSON reply into a table.
 * configure validates the stored settings and announces the output table spec from the chosen
 * mapper. execute takes the server URL and client interceptors from the incoming configuration
 * spec, builds the URL from the organization, the project and the optional query, and hands the
 * response to that same mapper. The incoming configuration object is passed on unchanged at the
 * second output. The settings object, filled by loadValidatedSettingsFrom, is the only state.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsusers;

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
 * This is the model implementation of ListAProjectsUsers.
 * 
 *
 */
class ListAProjectsUsersNodeModel extends NodeModel {
    
	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAProjectsUsersNodeModel.class);

	private final ListAProjectsUsersNodeSettings nodeSettings = new ListAProjectsUsersNodeSettings();

	protected ListAProjectsUsersNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
    	final ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, a default configuration spec supplies the server URL. The factory
		// always creates one input port, so the spec normally comes from the connected
		// configuration object.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		final String serverUrl = configPortObjectSpec.getUrl();
		
		// List a Project's Users
		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/users/";
		// Each placeholder is replaced by its value after Utils.encodeUrlPathComponent. For
		// organization acme and project web, where encoding leaves plain letters unchanged, the
		// path becomes /api/0/projects/acme/web/users/ and is appended to the server URL.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// The query parameter is added only while it is enabled, and HttpUrl encodes its value.
		if (nodeSettings.queryEnabled()) {
			urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
		}
		final HttpUrl url = urlBuilder.build();
		
		// A GET request carries no body, and OkHttp rejects a non-null body for GET.
		final RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The configuration spec adds its own interceptors first. The logging interceptor is then
		// added as a network interceptor, so it records the request as actually sent.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// Level BODY writes headers and bodies to the debug log, with the value of the
		// Authorization header masked.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		final OkHttpClient client = clientBuilder.build();
		
		final Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		
		final Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks the calling thread until the server answers.
		final Response response = call.execute();
		// Any non-2xx status fails the node with an IOException that carries the status code, plus
		// the response body when it is non-empty, for example "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper chosen by result format reads the response using the same content type sent
		// in the accept header, so the output columns match what configure announced.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			return new PortObject[] { responseTable, inObjects[0] };
		}
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			// Any validation failure is replaced by one generic message, so the name of the
			// specific missing field is not shown here.
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration \u2013 please configure the node.");
		}

		// Returning a concrete spec lets downstream nodes configure before this node has run. The
		// port layout mirrors the one execute returns.
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		} else {
			return new PortObjectSpec[] { responseSpec, inSpecs[0] };
		}
    }

    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    
    }

    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
    	nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Accepts any settings; required fields are checked in configure and in the dialog instead.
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
     * One content type is used for the accept header, for the mapper's spec and for the mapper's
     * parsing, which keeps all three in step.
     */
    private String getResponseType() {
		return "application/json";
	}
}
