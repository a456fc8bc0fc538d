/*
 * Sends a GET request for the metric relationship of one event and turns the response into the
 * node's output table. execute takes the server URL and any interceptors from the config spec on
 * the optional input port. When the node has no input port it uses ConfigPortObjectSpec.DEFAULT
 * instead. It builds the URL from the id in the settings and sends it with accept and revision
 * headers. A non-success status becomes an IOException; otherwise the mapper chosen in the
 * settings builds the table. configure validates the settings and returns the matching spec, so
 * both methods must keep the same port layout: the table first, then the passed-through input when
 * a port exists.
 */
package com.bratavan.nodes.klaviyo.operation.getmetricidforevent;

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
 * Node model that requests the metric belonging to an event.
 */
@SuppressWarnings("restriction")
class GetMetricIdForEventNodeModel extends WebUINodeModel<GetMetricIdForEventNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetMetricIdForEventNodeModel.class);


  /**
   * Both constructors pass the settings class to the base class, which then supplies typed
   * settings to execute and configure.
   */
  protected GetMetricIdForEventNodeModel(final WebUINodeConfiguration configuration) {
      super(configuration, GetMetricIdForEventNodeSettings.class);
  }

  protected GetMetricIdForEventNodeModel(final PortType[] inPortTypes, final PortType[] outPortTypes) {
      super(inPortTypes, outPortTypes, GetMetricIdForEventNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec,
      final GetMetricIdForEventNodeSettings modelSettings) throws Exception {

      ConfigPortObjectSpec configPortObjectSpec;
       // A node without input ports has no config spec to read, so the defaults are used.
       if(getNrInPorts()==0) {
           configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
       }else {
           configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
         }
       final String serverUrl = configPortObjectSpec.getUrl();

       String path = "/api/events/{id}/relationships/metric";
       // The id is run through Utils.encodeUrlPathComponent before it replaces the placeholder.
       // String.valueOf would turn a null id into the text "null", but configure rejects a null id
       // through validateSettings.
       path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id))); 

       // HttpUrl.parse returns null for a string that is not a valid http or https URL, so a bad
       // server URL fails here with a NullPointerException.
       final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
       
       final HttpUrl url = urlBuilder.build();

       
       // Stays null because OkHttp rejects a GET method that carries a request body.
       RequestBody requestBody = null;
        
       final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
       // The config spec adds its own interceptors to the builder before the client is built.
       configPortObjectSpec.addInterceptors(clientBuilder);
       // Logs the headers and bodies of each request and response at debug level, with the
       // Authorization header value hidden.
       final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
       loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
       loggingInterceptor.redactHeader("Authorization");
       // As a network interceptor it sees the request as actually sent, including headers OkHttp
       // adds itself.
       clientBuilder.addNetworkInterceptor(loggingInterceptor);
       
       final OkHttpClient client = clientBuilder.build();
       final Request.Builder requestBuilder = new Request.Builder();
       
       requestBuilder.url(url);

       exec.setProgress("Sending request");
       requestBuilder.method("GET", requestBody);
       // header replaces any earlier value of the same name; this media type is also the one the
       // mapper receives later.
       requestBuilder.header("accept", modelSettings.getResponseType());
       requestBuilder.header("revision", String.valueOf(modelSettings.revision));
       final Request request = requestBuilder.build();
       
       
        final Call call = client.newCall(request);
       exec.setProgress("Receiving response");
       
       // Blocks until the response arrives; a connection failure throws IOException out of the
       // node.
       final Response response = call.execute();
       if (!response.isSuccessful()) {
           var message = "Encountered HTTP status " + response.code();
           // string() reads the whole error body so it can be appended, giving for example
           // "Encountered HTTP status 404: {...}".
           var body = response.body().string();
           if (body != null && !body.isEmpty()) {
               message += ": " + body;
           }
           throw new IOException(message);
       }
       // The mapper selected by resultFormat converts the successful response, using the same
       // media type that was sent in the accept header.
       final BufferedDataTable responseTable = modelSettings.getResponseMapper().getTable(exec, response, modelSettings.getResponseType());
       
         // When an input port exists, its object is passed through unchanged as the second output.
         if(getNrInPorts()==0) {
             return new PortObject[] {responseTable};
          }else {
               return new PortObject[] {responseTable, inObjects[0]};
            }
  }
      



  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs,
      final GetMetricIdForEventNodeSettings modelSettings) throws InvalidSettingsException {

      // Runs first, so an empty id, revision or format surfaces as InvalidSettingsException
      // instead of failing inside getResponseMapper.
      modelSettings.validateSettings();
      // The spec comes from the same mapper that execute uses, so the declared and produced tables
      // agree.
      final DataTableSpec responseSpec = modelSettings.getResponseMapper().getSpec(modelSettings.getResponseType());
        
      // Mirrors execute: the input spec is forwarded as the second output spec only when the node
      // has an input port.
      if(getNrInPorts()==0) {
             return new PortObjectSpec[] {responseSpec};
          }else {
               return new PortObjectSpec[] {responseSpec, inSpecs[0]};
          }
  }
      


}
