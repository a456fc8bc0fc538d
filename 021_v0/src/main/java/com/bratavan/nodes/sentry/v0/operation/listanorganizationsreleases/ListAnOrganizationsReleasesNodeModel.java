/*
 * Runs the organization-releases request. execute takes the server URL and interceptors from the
 * configuration spec, builds GET /api/0/organizations/{id or slug}/releases/ with an optional
 * query parameter, and sends it with OkHttp. A failed status becomes an IOException carrying the
 * body; a successful response goes to the mapper chosen in the settings, which builds the output
 * table. configure validates the settings and asks the same mapper for the table spec, so both
 * depend on nodeSettings having been loaded. The configuration input is passed through as the
 * second output.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleases;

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
 * Node model of the "ListAnOrganizationsReleases" node.
 */
class ListAnOrganizationsReleasesNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ListAnOrganizationsReleasesNodeModel.class);

	private final ListAnOrganizationsReleasesNodeSettings nodeSettings = new ListAnOrganizationsReleasesNodeSettings();

    protected ListAnOrganizationsReleasesNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
        super(inPortTypes, outPortTypes);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

    	// Without an input port the default configuration spec supplies the URL and interceptors;
    	// otherwise the spec of the first input is used.
    	ConfigPortObjectSpec configPortObjectSpec;
    	if (getNrInPorts() == 0) {
    		configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    	} else {
    		configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    	}

    	final String serverUrl = configPortObjectSpec.getUrl();

    	String path = "/api/0/organizations/{organization_id_or_slug}/releases/";
    	// The id or slug is encoded as one path segment before it replaces the placeholder;
    	// validateSettings in configure rejects a null or empty value.
    	path = path.replace("{organization_id_or_slug}", Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.organizationIdOrSlug())));
    	// The server URL and path are joined by plain concatenation. HttpUrl.parse returns null
    	// for a string that is not an http or https URL.
    	final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl+path).newBuilder();

    	if( nodeSettings.queryEnabled() ) {
    		urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
    	}

    	final HttpUrl url = urlBuilder.build();

    	// A GET carries no body, and OkHttp's method() rejects a non-null body for GET, so this
    	// stays null.
    	RequestBody requestBody = null;

    	final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
    	configPortObjectSpec.addInterceptors(clientBuilder);
        // Logs full requests and responses at debug level, with the Authorization header value
        // hidden.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = clientBuilder.build();
        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");
        requestBuilder.method("GET", requestBody);
        // The accept header and the mapper both use getResponseType, so the requested content type
        // and the parsed one stay the same.
        requestBuilder.header("accept", getResponseType());
        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");
		final Response response = call.execute();
		// Any status outside 200–299 stops the node. The body text is appended to the message when
		// it is non-empty, giving for example "Encountered HTTP status 404: " followed by the
		// body.
		if (!response.isSuccessful()) {
			String message = "Encountered HTTP status " + response.code();
			final String bodyString = response.body().string();
			if (bodyString != null && !bodyString.isEmpty()) {
				message += ": " + bodyString;
			}

			throw new IOException(message);
		}

        final BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        // Mirrors configure: the table alone when there is no input, otherwise the table plus the
        // unchanged input config.
        if( getNrInPorts() == 0 ) {
        	return new PortObject[]{responseTable};
        }
        else {
        	return new PortObject[]{responseTable,inObjects[0]};
        }
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

    	try {
			nodeSettings.validateSettings();
		} catch (final InvalidSettingsException e) {
			// Replaces the specific validation message with a generic prompt; the field-level
			// message appears only when saving from the dialog.
			throw new InvalidSettingsException("Missing configuration – please configure the node.");
		}

        // The spec comes from the same mapper that execute uses, so the declared table and the
        // produced table agree.
        final DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());

        if( getNrInPorts() == 0 ) {
        	return new PortObjectSpec[]{responseSpec};
        }
        else {
        	return new PortObjectSpec[]{responseSpec,inSpecs[0]};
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
     * Accepts any settings; the checks happen in configure and in the dialog's save.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    	// Loads without validation; missing keys fall back to the defaults in the settings class.
    	nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    /**
     * One content type serves both the accept header and the response mapper.
     */
    private String getResponseType() {
		return "application/json";
	}

}
