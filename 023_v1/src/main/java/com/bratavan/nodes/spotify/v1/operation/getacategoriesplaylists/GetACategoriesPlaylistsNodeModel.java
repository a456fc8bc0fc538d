/*
 * Sends one HTTP GET for a category's playlists and turns the reply into a table. execute takes
 * the base URL and interceptors from the input config spec, fills the category id into the path,
 * and adds limit and offset only when they are enabled. It sends the request through an OkHttp
 * client that logs bodies at debug level, then hands the response to the chosen mapper. configure
 * validates the same settings object and asks that mapper for the table spec, so downstream nodes
 * see the columns before anything runs. Settings reach this model through
 * loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.spotify.v1.operation.getacategoriesplaylists;

import com.bratavan.nodes.spotify.v1.Utils;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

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

class GetACategoriesPlaylistsNodeModel extends NodeModel {

	private final static NodeLogger LOGGER = NodeLogger
			.getLogger(GetACategoriesPlaylistsNodeModel.class);

	private final GetACategoriesPlaylistsNodeSettings nodeSettings
			= new GetACategoriesPlaylistsNodeSettings();

	protected GetACategoriesPlaylistsNodeModel(final PortType[] inPorts,
			final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects,
			final ExecutionContext exec) throws Exception {

		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port the default config spec is used; otherwise the spec comes from the
		// first input.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/browse/categories/{category_id}/playlists";
		// String.valueOf turns a null id into the text "null". configure's validateSettings
		// rejects a null or empty id before execution.
		path = path.replace("{category_id}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.categoryId())));
		// HttpUrl.parse returns null when serverUrl + path is not a well-formed http or https URL,
		// and newBuilder would then throw a NullPointerException.
		final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Parameters are added only when their flag is set. For example, limit 20 enabled and
		// offset disabled gives "...?limit=20".
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		final HttpUrl url = urlBuilder.build();


		// OkHttp's Request.Builder.method rejects a non-null body for GET, so this has to stay
		// null.
		RequestBody requestBody = null;

		final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config's interceptors are added as application interceptors, and the logger as a
		// network interceptor. Network interceptors run after application ones, so the log shows
		// the headers those interceptors add.
		configPortObjectSpec.addInterceptors(clientBuilder);
		final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
				message -> LOGGER.debug(message));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// keep credentials out of the debug log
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
		// This call blocks until the reply arrives and does not check exec for cancellation.
		final Response response = call.execute();
		// Any non-2xx status becomes an IOException carrying the code and any body text, e.g.
		// "Encountered HTTP status 404: {...}".
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// The same media type sent in the accept header tells the mapper how to read the body.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		} else {
			// The input config object is forwarded unchanged as the second output.
			return new PortObject[] { responseTable, inObjects[0] };
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
			throws InvalidSettingsException {

		try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// The specific message from validateSettings is replaced by this generic one.
			throw new InvalidSettingsException(
					"Missing configuration – please configure the node.");
		}

		// The spec depends only on the settings, which is why it can be computed before execution.
		final DataTableSpec tableSpec = nodeSettings
				.getResponseMapper().getSpec(getResponseType());

		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { tableSpec };
		} else {
			// Forward input spec
			return new PortObjectSpec[] { tableSpec, inSpecs[0] };
		}
	}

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
		// Do nothing.
    }

	private String getResponseType() {
		// This is the only media type used, both in the accept header and for the mapper.
		return "application/json";
	}

}
