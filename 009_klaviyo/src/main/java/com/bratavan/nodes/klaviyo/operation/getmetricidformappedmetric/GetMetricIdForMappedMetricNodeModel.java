/*
 * Sends a GET request for the metric relationship of one mapped metric and returns the response as
 * a table. The server URL and any extra interceptors come from the config spec on the optional
 * input port. Without an input port, ConfigPortObjectSpec.DEFAULT is used instead. The chosen
 * mapping type is encoded into the path, and the request is sent with accept and revision headers.
 * Any non-success status raises an IOException carrying the status and body. configure validates
 * the settings and declares the same spec that execute later produces, in the same port order.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidformappedmetric;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

/**
 * Node model that requests the metric belonging to a mapped metric.
 */
@SuppressWarnings("restriction")
class GetMetricIdForMappedMetricNodeModel extends WebUINodeModel<GetMetricIdForMappedMetricNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricIdForMappedMetricNodeModel.class);


  /**
   * Both constructors pass the settings class to the base class so execute and configure receive
   * typed settings.
   */
  protected GetMetricIdForMappedMetricNodeModel(final WebUINodeConfiguration configuration) {
      super(configuration, GetMetricIdForMappedMetricNodeSettings.class);
  }

  protected GetMetricIdForMappedMetricNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
      super(inPortTypes, outPortTypes, GetMetricIdForMappedMetricNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetMetricIdForMappedMetricNodeSettings modelSettings) throws Exception {

      ConfigPortObjectSpec configPortObjectSpec;
       // Without an input port there is no config spec, so the defaults supply the URL and
       // interceptors.
       if(getNrInPorts()==0) {
           configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
       }else {
           configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
         }
       final String serverUrl = configPortObjectSpec.getUrl();

       String path = "/api/mapped-metrics/{id}/relationships/metric";
       // The selected mapping type, such as "revenue", replaces the placeholder after encoding,
       // giving "/api/mapped-metrics/revenue/relationships/metric".
       path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id))); 

       // If the combined string is not a valid http or https URL, HttpUrl.parse returns null and
       // newBuilder throws NullPointerException.
       final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
       
       final HttpUrl url = urlBuilder.build();

       
       // Kept null because OkHttp refuses a body on a GET request.
       RequestBody requestBody = null;
        
       final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
       // The config spec registers its interceptors on the builder before the logging interceptor
       // is added.
       configPortObjectSpec.addInterceptors(clientBuilder);
       // Logs request and response headers and bodies at debug level while masking the
       // Authorization header.
       final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
       loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
       loggingInterceptor.redactHeader("Authorization");
       clientBuilder.addNetworkInterceptor(loggingInterceptor);
       
       final OkHttpClient client = clientBuilder.build();
       final Request.Builder requestBuilder = new Request.Builder();
       
       requestBuilder.url(url);

       exec.setProgress("Sending request");
       // header replaces earlier values, so each of accept and revision is sent once.
       requestBuilder.method("GET", requestBody);
       requestBuilder.header("accept", modelSettings.getResponseType());
       requestBuilder.header("revision", String.valueOf(modelSettings.revision));
       final Request request = requestBuilder.build();
       
       
        final Call call = client.newCall(request);
       exec.setProgress("Receiving response");
       
       // Blocks until the server answers; network failures propagate as IOException.
       final Response response = call.execute();
       if (!response.isSuccessful()) {
           var message = "Encountered HTTP status " + response.code();
           // Reads the full error body so the message reads like "Encountered HTTP status 400:
           // {...}", or just the status when the body is empty.
           var body = response.body().string();
           if (body != null && !body.isEmpty()) {
               message += ": " + body;
           }
           throw new IOException(message);
       }
       // The mapper picked by resultFormat turns the successful response into the output table.
       final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
       
         // The input object, when present, is forwarded unchanged as a second output.
         if(getNrInPorts()==0) {
             return new PortObject[] {responseTable};
          }else {
               return new PortObject[] {responseTable, inObjects[0]};
            }
  }
      



  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetMetricIdForMappedMetricNodeSettings modelSettings) throws InvalidSettingsException {

      // Rejects empty fields with InvalidSettingsException before getResponseMapper could fail
      // with NoSuchElementException.
      modelSettings.validateSettings();
      final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
      // Must keep the same port layout that execute returns.
      if(getNrInPorts()==0) {
             return new PortObjectSpec[] {responseSpec};
          }else {
               return new PortObjectSpec[] {responseSpec, inSpecs[0]};
          }
  }
      


}
