/*
 * Sends one GET request to the /couponCollections endpoint and turns the response into a table.
 * configure validates the settings and takes the output spec from the selected response mapper.
 * execute gets the base URL and interceptors from the incoming configuration spec, adds only the
 * enabled query parameters, sends the request and maps the body. Both methods pass the input
 * configuration on unchanged as the second output. Settings live in one
 * GetCouponCollectionsNodeSettings instance, filled by loadValidatedSettingsFrom and written back
 * by saveSettingsTo.
 */
package com.bratavan.nodes.brevo.v3.operation.getcouponcollections;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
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
 * Node model of the "GetCouponCollections" node.
 */
class GetCouponCollectionsNodeModel extends NodeModel {

	private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponCollectionsNodeModel.class);
    
	private final GetCouponCollectionsNodeSettings nodeSettings = new GetCouponCollectionsNodeSettings();

	/**
	 * Constructor for the node model.
	 * @param inPorts Configured input ports
	 * @param outPorts Configured output ports
	 */
    protected GetCouponCollectionsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {
		ConfigPortObjectSpec configPortObjectSpec;
		// With no input port, the default configuration spec supplies the URL and interceptors;
		// otherwise the first input's spec does.
		if (getNrInPorts() == 0) {
			configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
		} else {
			configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
		}

		final var serverUrl = configPortObjectSpec.getUrl();
		final var path = "/couponCollections";
		final var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
		// Each parameter is sent only when its flag is set. For example, with limit enabled at 20
		// and the rest disabled, the URL becomes the server URL followed by
		// /couponCollections?limit=20.
		if (nodeSettings.limitEnabled()) {
			urlBuilder.addQueryParameter("limit", String.valueOf(nodeSettings.limit()));
		}
		if (nodeSettings.offsetEnabled()) {
			urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
		}
		if (nodeSettings.sortEnabled()) {
			urlBuilder.addQueryParameter("sort", String.valueOf(nodeSettings.sort()));
		}
		if (nodeSettings.sortByEnabled()) {
			urlBuilder.addQueryParameter("sortBy", String.valueOf(nodeSettings.sortBy()));
		}
		final var url = urlBuilder.build();
		// GET carries no body, so a null body is passed to Request.Builder.method, which OkHttp
		// requires for GET.
		final RequestBody requestBody = null;
		
		final var clientBuilder = new OkHttpClient().newBuilder();
		// The configuration spec adds its own interceptors to the builder first; the logging
		// interceptor is added after them as a network interceptor.
		configPortObjectSpec.addInterceptors(clientBuilder);

		final var loggingInterceptor = new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
		loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		// BODY level logs headers and bodies at debug level, so the api-key header value is hidden
		// in the log output.
		loggingInterceptor.redactHeader("api-key");
		clientBuilder.addNetworkInterceptor(loggingInterceptor);

		final OkHttpClient client = clientBuilder.build();

		// Create the request
		final var requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		exec.setProgress("Sending request");
		requestBuilder.method("GET", requestBody);
		requestBuilder.header("accept", getResponseType());
		final Request request = requestBuilder.build();
		
		final var call = client.newCall(request);
		
		// Send the request and get the response 
		exec.setProgress("Receiving response");
		final var response = call.execute();
		// A status outside the 2xx range becomes an IOException carrying the status code and, when
		// present, the response body text, which fails the node.
		if (!response.isSuccessful()) {
			var message = "Encountered HTTP status " + response.code();
			final var bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}
			throw new IOException(message);
		}

		// Uses the mapper chosen by resultFormat and the same accept type that configure used for
		// the spec, so table and spec come from one mapper and type.
		final BufferedDataTable responseTable = nodeSettings.getResponseMapper()
				.getTable(exec, response, getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObject[] {
					responseTable
			};
		} else {
			return new PortObject[] {
					responseTable, inObjects[0]
			};
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		try {
			nodeSettings.validateSettings();
		} catch (InvalidSettingsException e) {
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}
		
		final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
		
		if (getNrInPorts() == 0) {
			return new PortObjectSpec[] {
					responseSpec
			};
		} else {
			return new PortObjectSpec[] {
					responseSpec, inSpecs[0]
			};
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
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
		nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
    
    /**
     * Used both as the accept header and as the type given to the mapper, so spec and table agree
     * on it.
     */
    private String getResponseType() {
		return "application/json";
	}

}
