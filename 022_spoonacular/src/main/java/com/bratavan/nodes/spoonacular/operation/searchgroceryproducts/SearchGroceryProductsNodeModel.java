/*
 * Sends an HTTP GET to the server's /food/products/search path and turns the reply into a KNIME
 * output table. configure validates the shared settings and declares the output specs. execute
 * takes the server URL from the first input port, or from ConfigPortObjectSpec.DEFAULT when there
 * is no input port, and adds each enabled setting as a query parameter. It sends the request
 * through an OkHttp client and passes a successful response to the selected ResponseMapper. When
 * an input port exists, its object or spec is passed through unchanged as the second output.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproducts;

import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

class SearchGroceryProductsNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(SearchGroceryProductsNodeModel.class);

    /**
     * One settings instance is shared by configure, execute and the save and load methods;
     * loadValidatedSettingsFrom overwrites its fields in place, so execute reads whatever was
     * loaded last, or the defaults.
     */
    private final SearchGroceryProductsNodeSettings nodeSettings = new SearchGroceryProductsNodeSettings();

    protected SearchGroceryProductsNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec)
            throws Exception {

        final ConfigPortObjectSpec configPortObjectSpec;
        // With no input port there is no spec to read, so the default config is used; otherwise
        // the first input's spec is cast, which throws ClassCastException if that port carries
        // another spec type.
        if (this.getNrInPorts() == 0) {
            // configure via dialog parameters inside default variable
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            // configure via inputs at first port (therefore first object must correspond to spec)
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
    

        final String serverUrl = configPortObjectSpec.getUrl();

        final String path = "/food/products/search";

        final HttpUrl parsedUrl = HttpUrl.parse(serverUrl + path);
        final HttpUrl.Builder urlBuilder = parsedUrl.newBuilder();



        // Each parameter is added only when its enabled flag is set, whatever value is stored;
        // addQueryParameter percent-encodes the value, so a query of apple pie is sent as
        // query=apple%20pie.
        if (nodeSettings.queryEnabled()){
            urlBuilder.addQueryParameter("query", String.valueOf(nodeSettings.query()));
        }

         if (nodeSettings.minCaloriesEnabled()){
            urlBuilder.addQueryParameter("minCalories", String.valueOf(nodeSettings.minCalories()));
        }
        
        
         if (nodeSettings.maxCaloriesEnabled()){
            urlBuilder.addQueryParameter("maxCalories", String.valueOf(nodeSettings.maxCalories()));
        }
        
        
         if (nodeSettings.minCarbsEnabled()){
            urlBuilder.addQueryParameter("minCarbs", String.valueOf(nodeSettings.minCarbs()));
        }
        
        
         if (nodeSettings.maxCarbsEnabled()){
            urlBuilder.addQueryParameter("maxCarbs", String.valueOf(nodeSettings.maxCarbs()));
        }
        
        
         if (nodeSettings.minProteinEnabled()){
            urlBuilder.addQueryParameter("minProtein", String.valueOf(nodeSettings.minProtein()));
        }
        
        
         if (nodeSettings.maxProteinEnabled()){
            urlBuilder.addQueryParameter("maxProtein", String.valueOf(nodeSettings.maxProtein()));
        }
        
        
         if (nodeSettings.minFatEnabled()){
            urlBuilder.addQueryParameter("minFat", String.valueOf(nodeSettings.minFat()));
        }
        
        
         if (nodeSettings.maxFatEnabled()){
            urlBuilder.addQueryParameter("maxFat", String.valueOf(nodeSettings.maxFat()));
        }
        
        
         if (nodeSettings.addProductInformationEnabled()){
            urlBuilder.addQueryParameter("addProductInformation", String.valueOf(nodeSettings.addProductInformation()));
        }
        
        
         if (nodeSettings.offsetEnabled()){
            urlBuilder.addQueryParameter("offset", String.valueOf(nodeSettings.offset()));
        }
        
        
         if (nodeSettings.numberEnabled()){
            urlBuilder.addQueryParameter("number", String.valueOf(nodeSettings.number()));
        }
        

        final HttpUrl url = urlBuilder.build();

        final String method = "GET";
        final RequestBody requestBody = null;


        final OkHttpClient baseClient = new OkHttpClient();
        final OkHttpClient.Builder builder = baseClient.newBuilder();
        // Using interceptors may allow us to inspect or finalize
        // the request before sending it to the server.
        configPortObjectSpec.addInterceptors(builder);
        // The logger is a network interceptor, so it records requests and responses as they go
        // over the wire, with headers and bodies, at debug level, and with the x-api-key header
        // value masked.
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("x-api-key");
        builder.addNetworkInterceptor(loggingInterceptor);
        final OkHttpClient client = builder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        exec.setProgress("Sending request");

        requestBuilder.method(method, requestBody);
        // The same media type goes into the accept header and to the mapper in execute and
        // configure, so the requested format and the parsed format stay the same.
        requestBuilder.header("accept", getResponseType());

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);

        exec.setProgress("Receiving response");

        final Response response = call.execute();

        // isSuccessful is false for any status outside 200 to 299; the node then fails with an
        // IOException such as "Encountered HTTP status 401: " followed by the response body, or
        // with only the status code if the body is empty.
        if (!response.isSuccessful()) {

            String exceptionMessage = "Encountered HTTP status " + response.code();
            final String bodyString = response.body().string();
            if (bodyString != null && !bodyString.isEmpty()) {
                exceptionMessage += ": " + bodyString;
            }

            throw new IOException(exceptionMessage);
        }

        final BufferedDataTable responseTable = this.nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());



        // The output order must match configure: the response table comes first, then the
        // passed-through input.
        final List<PortObject> result = new ArrayList<>();
        result.add(responseTable);
        // PASS THE INPUT THROUGH
        if (this.getNrInPorts() > 0) {
            result.add(inObjects[0]);
        }

        return result.toArray(new PortObject[0]);
    }


    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        
        	// Any validation failure is replaced by one generic message, so the specific reason
        	// from validateSettings does not reach the user.
        	try {
	         this.nodeSettings.validateSettings();
	           
	        } catch (final InvalidSettingsException ex) {
	            throw new InvalidSettingsException("Missing configuration – please configure the node.");
	        }
        
        final DataTableSpec responseSpec = this.nodeSettings.getResponseMapper().getSpec(getResponseType());

        final List<PortObjectSpec> result = new ArrayList<>();
        result.add(responseSpec);
        // PASS THE INPUT THROUGH
        if (this.getNrInPorts() > 0) {
            result.add(inSpecs[0]);
        }

        return result.toArray(new PortObjectSpec[0]);
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.nodeSettings.saveSettingsTo(settings);
    }

    /**
     * Nothing is checked here: loadSettingsFrom falls back to defaults for missing keys, and an
     * empty result format is caught later in configure.
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }

    private String getResponseType() {

        return "application/json";
    }

}
