/*
 * Builds a GET request for tracking settings, sends it, and turns the response into a table.
 * execute takes the base URL and interceptors from the optional config input and adds only the
 * query parameters whose switches are on. It sends the call with accept and revision headers and
 * hands a successful response to the chosen response mapper. configure validates the settings and
 * returns the same mapper's spec, so both phases agree on the output shape. When the config input
 * exists, it is passed through as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettrackingsettings;

import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * This is the model implementation of GetTrackingSettings.
 *
 */
class GetTrackingSettingsNodeModel extends WebUINodeModel<GetTrackingSettingsNodeSettings> {
	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetTrackingSettingsNodeModel.class);

	/**
	 * Constructor for the node model.
	 * @param creationConfig node configuration of the Node
	 */
	protected GetTrackingSettingsNodeModel(final WebUINodeConfiguration creationConfig) {
		super(creationConfig, GetTrackingSettingsNodeSettings.class);
	}

	/**
	 * Constructor used to provide a different settings class.
	 * @param inPortTypes The input port types.
	 * @param outPortTypes The output port types.
	 */
	protected GetTrackingSettingsNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
		super(inPortTypes, outPortTypes, GetTrackingSettingsNodeSettings.class);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetTrackingSettingsNodeSettings modelSettings) throws Exception {
		// With no input port the default spec supplies the base URL; otherwise the first input's
		// spec is cast to ConfigPortObjectSpec, so a different spec type there fails with a
		// ClassCastException.
		final var configPortObjectSpec = getNrInPorts() == 0 ? ConfigPortObjectSpec.DEFAULT : (ConfigPortObjectSpec) inObjects[0].getSpec();

		final var path = "/api/tracking-settings";
		final var urlBuilder = HttpUrl.parse(configPortObjectSpec.getUrl() + path).newBuilder();
		if(modelSettings.fieldsTrackingSettingEnabled) {
			// Each array entry adds its own repeated parameter with the same name, so entries
			// "utm_source" and "utm_id" give two fields[tracking-setting] parameters in array
			// order.
			Arrays.stream(modelSettings.fieldsTrackingSetting).forEach(q -> urlBuilder.addQueryParameter("fields[tracking-setting]", q.text));
		}
		if(modelSettings.pageCursorEnabled) {
			urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
		}
		if(modelSettings.pageSizeEnabled) {
			urlBuilder.addQueryParameter("page[size]", String.valueOf(modelSettings.pageSize));
		}
		final var url = urlBuilder.build();

		final RequestBody body = null;

		final var clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
		final var logging = new HttpLoggingInterceptor(item -> LOGGER.debug(item));
		// BODY level logs headers and full bodies at debug level. Redacting Authorization keeps
		// the credential value out of that log.
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);
		logging.redactHeader("Authorization");
		// As a network interceptor it logs the request as actually sent, after any application
		// interceptors added above have run.
		clientBuilder.addNetworkInterceptor(logging);
		final var client = clientBuilder.build();

		final var requestBuilder = new Request.Builder();

		requestBuilder.url(url);

		exec.setProgress("Sending request");

		// OkHttp rejects a non-null body for GET, so body must stay null here.
		requestBuilder.method("GET", body);

		requestBuilder.header("accept", modelSettings.getResponseType());

		requestBuilder.header("revision", String.valueOf(modelSettings.revision));

		final var request = requestBuilder.build();
		final var call = client.newCall(request);
		exec.setProgress("Receiving response");
		final var response = call.execute();
		// Any non-2xx status fails the node, with the status and any body text in the message, for
		// example "Encountered HTTP status 404: {...}"; the mapper is never reached.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final var responseBody = response.body().string();
			if (responseBody != null && !responseBody.isEmpty()) {
				message += ": " + responseBody;
			}
			throw new IOException(message);
		}

		// The mapper reads the response using the same media type that configure passed to
		// getSpec, so the table matches the announced spec.
		final var table = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());

		return getNrInPorts() == 0 ? new PortObject[] { table } : new PortObject[] { table, inObjects[0] };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetTrackingSettingsNodeSettings modelSettings) throws InvalidSettingsException {
		// Validation runs before the spec is computed, so a missing revision or result format
		// stops the node at configure time instead of at execution.
		modelSettings.validateSettings();

		final var spec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());


		// The output arity must match execute: one table alone, or the table plus the unchanged
		// config spec.
		return getNrInPorts() == 0 ? new PortObjectSpec[] { spec } : new PortObjectSpec[] { spec, inSpecs[0] };
	}
}
