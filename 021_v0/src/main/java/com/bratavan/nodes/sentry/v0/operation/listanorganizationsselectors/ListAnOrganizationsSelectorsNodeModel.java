/*
 * Sends one GET request for an organization's replay selectors and turns the JSON reply into a
 * KNIME table. The settings object holds the path value, the optional query parameters (each
 * guarded by its own enabled flag) and the chosen result format. configure checks these settings
 * and execute reads them. The server URL and extra client interceptors come from a connection spec
 * on the first input port, or from ConfigPortObjectSpec.DEFAULT when the node has no inputs. Any
 * such input is passed through unchanged as a second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsselectors;

import com.bratavan.nodes.sentry.v0.Utils;
import com.bratavan.nodes.sentry.v0.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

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

class ListAnOrganizationsSelectorsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsSelectorsNodeModel.class);

	/**
	 * A single instance is shared by configure, execute and the save and load methods, and
	 * loadValidatedSettingsFrom overwrites its fields in place rather than replacing it.
	 */
	private final ListAnOrganizationsSelectorsNodeSettings nodeSettings = new ListAnOrganizationsSelectorsNodeSettings();

	protected ListAnOrganizationsSelectorsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
		super(inPorts, outPorts);
	}

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

		// retrieve the api configuration
		ConfigPortObjectSpec configPortObjectSpec = null;
		// The port count is fixed by the constructor arguments, so a node built without inputs
		// always uses the DEFAULT spec.
		if (this.getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		// create the url
		String serverUrl = configPortObjectSpec.getUrl();
		String path = "/api/0/organizations/{organization_id_or_slug}/replay-selectors/";
		// The id or slug goes through Utils.encodeUrlPathComponent before it replaces the
		// placeholder; configure has already rejected a null or empty value here.
		path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.organizationIdOrSlug())));

		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		if (this.nodeSettings.environmentEnabled()) {
			// Array settings add the same name once per element, so environment {"prod","dev"}
			// gives ?environment=prod&environment=dev; a disabled parameter adds nothing at all.
			Arrays.stream(this.nodeSettings.environment()).forEach(value -> urlBuilder.addQueryParameter("environment", value));
		}
		if (this.nodeSettings.statsPeriodEnabled()) {
			urlBuilder.addQueryParameter("statsPeriod", String.valueOf(this.nodeSettings.statsPeriod()));
		}
		if (this.nodeSettings.startEnabled()) {
			urlBuilder.addQueryParameter("start", String.valueOf(this.nodeSettings.start()));
		}
		if (this.nodeSettings.endEnabled()) {
			urlBuilder.addQueryParameter("end", String.valueOf(this.nodeSettings.end()));
		}
		if (this.nodeSettings.projectEnabled()) {
			Arrays.stream(this.nodeSettings.project()).forEach(value -> urlBuilder.addQueryParameter("project", value));
		}
		if (this.nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(this.nodeSettings.sort()));
		}
		if (this.nodeSettings.cursorEnabled()) {
			urlBuilder.addQueryParameter("cursor", String.valueOf(this.nodeSettings.cursor()));
		}
		if (this.nodeSettings.perPageEnabled()) {
			// perPage is sent as the decimal text of an int, which is 0 if it was never set.
			urlBuilder.addQueryParameter("per_page", String.valueOf(this.nodeSettings.perPage()));
		}
		if (this.nodeSettings.queryEnabled()) {
			urlBuilder.addQueryParameter("query", String.valueOf(this.nodeSettings.query()));
		}
		HttpUrl url = urlBuilder.build();

		// create request body
		RequestBody requestBody = null;

		// create the client with interceptors
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		// The config spec's interceptors are added before the logging interceptor below.
		configPortObjectSpec.addInterceptors(clientBuilder);

		// prepare useful logs when debugging
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(msg -> LOGGER.debug(msg));
		// BODY level writes request and response headers and bodies to the debug log; the redacted
		// Authorization header keeps the credential value out of it.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("Authorization");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		// build the client
		OkHttpClient client = clientBuilder.build();

		// build the request
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);

		exec.setProgress("Sending request");
		// GET is given the null body built above, because OkHttp does not accept a body for GET.
		requestBuilder.method("GET", requestBody);
		// The same media type string is later handed to the response mapper, so the accept header
		// and the parsing stay in step.
		requestBuilder.header("accept", this.getResponseType());

		Request request = requestBuilder.build();
		Call call = client.newCall(request);

		// submit request
		exec.setProgress("Receiving response");
		Response response = call.execute();

		// check successful response
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			// The whole error body is read into the message, for example "Encountered HTTP status
			// 404: {...}"; an empty body leaves just the status.
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

		// generate the output
		BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, this.getResponseType());

		// The output order must match the specs returned by configure: table first, then the
		// passed-through input.
		if (this.getNrInPorts() == 0) {
			return new PortObject[] {
					responseTable
			};
		} else {
			return new PortObject[] {
					responseTable,
					inObjects[0]
			};
		}
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			this.nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			// The specific message from the settings is dropped in favour of one generic prompt.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

		// The spec depends only on the result format, so downstream nodes can be configured before
		// any request is sent.
		DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(this.getResponseType());
		if (this.getNrInPorts() == 0) {
			return new PortObjectSpec[] {
					responseSpec
			};
		} else {
			return new PortObjectSpec[] {
					responseSpec,
					inSpecs[0]
			};
		}
	}

	/**
	 * Nothing is kept between sessions; each run sends a fresh request.
	 */
	@Override
	protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		/* nothing to do here */
	}

	@Override
	protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		/* nothing to do here */
	}

	@Override
	protected void saveSettingsTo(final NodeSettingsWO settings) {
		this.nodeSettings.saveSettingsTo(settings);
	}

	/**
	 * All checks happen in configure through nodeSettings.validateSettings instead.
	 */
	@Override
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		/* nothing to do here */
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
		/* nothing to do here */
	}

	private String getResponseType() {
		return "application/json";
	}

}
