/*
 * Runs the node by turning its settings into one HTTP PUT request and converting the reply into a
 * KNIME table. configure only validates the settings and asks the selected response mapper for the
 * output table spec. execute reads the server URL and client interceptors from the incoming
 * configuration port, fills the two path placeholders and adds the id query parameter. It then
 * sends the JSON body and hands a successful response to the same mapper.
 * loadValidatedSettingsFrom fills the settings object, so both methods see the values last stored.
 */
package com.bratavan.nodes.sentry.v0.operation.updateaprojectssymbolsource;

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
 * This is the model implementation of UpdateAProjectsSymbolSource.
 */
class UpdateAProjectsSymbolSourceNodeModel extends NodeModel {
	
	/**
	 * The logger is used to print info/warning/error messages to the KNIME console and to the KNIME log
	 * file. Retrieve it via 'NodeLogger.getLogger' and provide the class
	 * to create a node dependent logger.
	 */
	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateAProjectsSymbolSourceNodeModel.class);

	/**
	 * The settings of this node.
	 */
	private final UpdateAProjectsSymbolSourceNodeSettings nodeSettings = new UpdateAProjectsSymbolSourceNodeSettings();
	
	/**
	 * Constructor for the node model.
	 */
	protected UpdateAProjectsSymbolSourceNodeModel(PortType[] inPorts, PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// With no input port, the default configuration spec supplies the URL and interceptors;
		// otherwise the spec of the port object at index 0 is used.
		final ConfigPortObjectSpec configPortObjectSpec;
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}
		
		String serverUrl = configPortObjectSpec.getUrl();

		String path = "/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/symbol-sources/";
		// Each value is encoded as a single path segment before it is substituted. For example,
		// organization "my-org" and project "web" give /api/0/projects/my-org/web/symbol-sources/.
		// String.valueOf turns a null setting into the text "null" rather than failing.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
		path = path.replace("{project_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.projectIdOrSlug())));

		// serverUrl plus path must form an absolute http or https URL. Otherwise HttpUrl.parse
		// returns null, and the newBuilder call then throws a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        // addQueryParameter percent-encodes the value, so an id of "a b" is sent as ?id=a%20b.
        urlBuilder.addQueryParameter("id", String.valueOf(nodeSettings.id()));

		final HttpUrl url = urlBuilder.build();
		
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		
		
		// The body text is sent as typed, with an application/json content type; configure has
		// already checked it against the schema through validateSettings.
		requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));
		
		
		
		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// Lets the incoming configuration register its own interceptors on the builder before the
		// client is built.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// Logging runs as a network interceptor at BODY level, so the debug log shows headers and
		// bodies as they are actually sent, with the Authorization header value masked.
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(m -> { 
			LOGGER.debug(m);
		});
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		
		final OkHttpClient client = clientBuilder.build();

		final okhttp3.Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		
		exec.setProgress("Sending request");
        requestBuilder.method("PUT", requestBody);
		
		
		
		requestBuilder.header("accept", getResponseType());

		final Request request = requestBuilder.build();
		final Call call = client.newCall(request);
		
		exec.setProgress("Receiving response");
		// Blocks until the server replies; network failures surface as an IOException that fails
		// the node.
		final Response response = call.execute();
		// Any status outside 200 to 299 fails the node with the code and, if the body is
		// non-empty, its text, e.g. "Encountered HTTP status 404: ...".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The mapper is chosen by the stored resultFormat identifier and receives the same accept
		// type that was sent in the header.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}	
		// The configuration port object is returned unchanged as the second output, so downstream
		// nodes can reuse it.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Every validation failure is replaced by one generic message, so the specific field
			// error is not shown at this point.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}	
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
	}

	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to do
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		nodeSettings.saveSettingsTo(settings);
	}

	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		// nothing to do
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		// nothing to do
	}
	
	/**
	 * Used both for the accept header and for the mapper's spec and table, which keeps configure
	 * and execute consistent.
	 */
	private String getResponseType() {
		return "application/json";
	}
}
