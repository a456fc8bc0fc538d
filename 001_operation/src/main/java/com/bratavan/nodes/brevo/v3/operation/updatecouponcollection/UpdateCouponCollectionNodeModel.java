/*
 * Sends one PATCH request to the couponCollections path under the server URL from the incoming
 * config spec, with the id placed in the path and the settings body as JSON. The chosen response
 * mapper then turns the reply into a table. configure checks the settings and announces the table
 * spec before execute runs. When an input port exists, both also return the incoming config
 * unchanged as a second output. Settings live in one settings object that KNIME loads and saves
 * through this model, and no internals are stored.
 */
package com.bratavan.nodes.brevo.v3.operation.updatecouponcollection;

import com.bratavan.nodes.brevo.v3.Utils;
import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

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

class UpdateCouponCollectionNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(UpdateCouponCollectionNodeModel.class);
	/**
	 * Starts with defaults and is replaced field by field in loadValidatedSettingsFrom; configure
	 * and execute both read it.
	 */
	private final UpdateCouponCollectionNodeSettings nodeSettings;

	protected UpdateCouponCollectionNodeModel(PortType[] inPorts, PortType[] outPorts) {
        super(inPorts, outPorts);
        this.nodeSettings = new UpdateCouponCollectionNodeSettings();
    }

	@Override
	protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
        // With no input port, the default config supplies the server URL and interceptors;
        // otherwise the spec of the incoming config object does.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }

        String serverUrl = configPortObjectSpec.getUrl();
		String path = "/couponCollections/{id}";
		// The id goes through Utils.encodeUrlPathComponent before replacing the {id} placeholder;
		// String.valueOf turns a null id into the text null, which configure's validation normally
		// prevents.
		path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(this.nodeSettings.id())));
		// HttpUrl.parse returns null for a base URL it cannot parse, in which case newBuilder
		// throws a NullPointerException.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		HttpUrl url = urlBuilder.build();
		RequestBody requestBody = RequestBody.create(new byte[0], null);
		HttpLoggingInterceptor loggingInterceptor;
        // The body is sent as stored, typed application/json; configure has already checked it
        // against the schema.
        requestBody = RequestBody.create(this.nodeSettings.body(), MediaType.parse("application/json"));
		OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
		configPortObjectSpec.addInterceptors(clientBuilder);
        loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
		// BODY level writes headers and full bodies to the debug log; redactHeader hides the
		// api-key header value in that output, and as a network interceptor it logs the request as
		// sent on the wire.
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);
		OkHttpClient client = clientBuilder.build();
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("PATCH", requestBody);
		// The accept header uses getResponseType, the same type later passed to the mapper, so the
		// request and the parsing agree.
		requestBuilder.header("accept", getResponseType());
		Request request = requestBuilder.build();
		Call call = client.newCall(request);
		exec.setProgress("Receiving response");
		// Blocks until the response arrives; the two progress messages only mark the phase.
		Response response = call.execute();
		// For a non-2xx status the response body is appended to the message, e.g. status 404 with
		// a JSON error text gives "Encountered HTTP status 404: " followed by that text, and the
		// node fails with an IOException.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}
		// The spec of the table built here comes from the same mapper and response type that
		// configure used.
		BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
        if (getNrInPorts() == 0) {
			return new PortObject[] { responseTable };
		}
		// The incoming config object is passed on unchanged, so later nodes can reuse the same
		// connection settings.
		return new PortObject[] { responseTable, inObjects[0] };
	}

	@Override
	protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// Any validation failure is replaced by one generic message, so the specific reason is
		// shown only when saving from the dialog.
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		// The spec depends only on the mapper and the response type, so it is known before
		// execution without contacting the server.
		DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
        if (getNrInPorts() == 0) {
			return new PortObjectSpec[] { responseSpec };
		}
		return new PortObjectSpec[] { responseSpec, inSpecs[0] };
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
	protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
	}

	@Override
	protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettingsFrom(settings);
	}

	@Override
	protected void reset() {
	}

    /**
     * This single media type serves both the accept header and the mapper's spec and table.
     */
    private String getResponseType() {
        return "application/json";
    }

}
