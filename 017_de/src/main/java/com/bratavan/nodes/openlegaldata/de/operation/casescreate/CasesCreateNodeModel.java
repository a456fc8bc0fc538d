/*
 * Sends one POST to the server's "/cases/" path with the configured JSON body and turns the
 * response into a KNIME table using the selected response mapper. The server URL and the extra
 * HTTP interceptors come from a ConfigPortObjectSpec. That spec is taken from the first input
 * port, or is ConfigPortObjectSpec.DEFAULT when the node has no input ports. configure checks the
 * settings and builds the output spec from the mapper without contacting the server. When a config
 * input exists, it is passed through unchanged as the second output, in both configure and
 * execute.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casescreate;

import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObjectSpec;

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

class CasesCreateNodeModel extends NodeModel {

   private static final NodeLogger LOGGER = NodeLogger.getLogger(CasesCreateNodeModel.class);
   private final CasesCreateNodeSettings nodeSettings = new CasesCreateNodeSettings();

   protected CasesCreateNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
      super(inPorts, outPorts);
   }

   @Override
   protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
      ConfigPortObjectSpec configPortObjectSpec;
      // The port layout is fixed by the constructor arguments, so the port count decides whether a
      // config object is present.
      if (getNrInPorts() == 0) {
         configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
      }
      else {
         configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
      }
      final String serverUrl = configPortObjectSpec.getUrl();

      String path = "/cases/";

      HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();
      final HttpUrl url = urlBuilder.build();

      RequestBody requestBody = RequestBody.create(new byte[0], null);
      // The body is always sent as application/json, whichever response type is selected.
      requestBody = RequestBody.create(nodeSettings.body(), MediaType.parse("application/json"));

      OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
      // The config spec adds its own interceptors first. The debug logging interceptor is then
      // added as a network interceptor.
      configPortObjectSpec.addInterceptors(clientBuilder);

      HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
      // BODY level logs both request and response bodies to the debug log. The Authorization
      // header value is replaced in that log output.
      httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
      httpLoggingInterceptor.redactHeader("Authorization");
      clientBuilder.addNetworkInterceptor(httpLoggingInterceptor);

      final OkHttpClient client = clientBuilder.build();

      final Request.Builder requestBuilder = new Request.Builder();
      requestBuilder.url(url);

      // HTTP method dependent request settings
      exec.setProgress("Sending request");
      requestBuilder.method("POST", requestBody);
      // The accept header asks the server for the chosen format, for example "application/xml".
      requestBuilder.header("accept", getResponseType());

      final Request request = requestBuilder.build();
      final Call call = client.newCall(request);

      // Execute
      exec.setProgress("Receiving response");
      final Response response = call.execute();
      // Any non-2xx status fails the node with an IOException. A 400 with a JSON error body gives
      // "Encountered HTTP status 400: {...}".
      if (!response.isSuccessful()) {
         String message = "Encountered HTTP status " + response.code();
         String bodyString = response.body().string();
         if (bodyString != null && !bodyString.isEmpty()) {
            message += ": " + bodyString;
         }
         throw new IOException(message);
      }

      // The same response type is passed to the mapper so it can parse JSON or XML accordingly.
      BufferedDataTable responseTable = nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());
      if (getNrInPorts() == 0) {
         return new PortObject[] { responseTable };
      }
      else {
         return new PortObject[] { responseTable, inObjects[0] };
      }
   }

   @Override
   protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

      // Any validation error is replaced by one generic message that asks the user to configure
      // the node.
      try {
         nodeSettings.validateSettings();
      }
      catch (InvalidSettingsException e) {
         throw new InvalidSettingsException("Missing configuration – please configure the node.");
      }

      // The spec depends only on the settings. getResponseMapper throws NoSuchElementException if
      // resultFormat names no known mapper.
      DataTableSpec responseSpec = nodeSettings.getResponseMapper().getSpec(getResponseType());
      if (getNrInPorts() == 0) {
         return new PortObjectSpec[] { responseSpec };
      }
      else {
         return new PortObjectSpec[] { responseSpec, inSpecs[0] };
      }
   }

   @Override
   protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException { /* intentionally empty */ }

   @Override
   protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
      throws IOException, CanceledExecutionException { /* intentionally empty */ }

   @Override
   protected void saveSettingsTo(final NodeSettingsWO settings) {
      nodeSettings.saveSettingsTo(settings);
   }

   /**
    * No checks happen here, so loadValidatedSettingsFrom accepts any stored values. Problems show
    * up later in configure.
    */
   @Override
   protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
      /* intentionally empty */ }

   @Override
   protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
      nodeSettings.loadSettingsFrom(settings);
   }

   @Override
   protected void reset() { /* intentionally empty */ }

   private String getResponseType() {
      return nodeSettings.responseType();
   }
}
