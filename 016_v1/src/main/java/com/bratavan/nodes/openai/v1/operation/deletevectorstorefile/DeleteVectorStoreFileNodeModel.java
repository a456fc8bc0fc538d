/*
 * Sends an HTTP DELETE for one file of one vector store and turns the response into a data table.
 * configure checks that the settings are present and derives the output spec from the chosen
 * response mapper. execute takes the server URL and interceptors from the input configuration
 * port, or from ConfigPortObjectSpec.DEFAULT when the node has no input port. It then builds the
 * encoded path, adds debug logging with the Authorization header masked, and sends the request
 * synchronously. A non-2xx reply raises an IOException. When an input port exists, the
 * configuration object is also passed on unchanged as a second output.
 */
package com.bratavan.nodes.openai.v1.operation.deletevectorstorefile;

import com.bratavan.nodes.openai.v1.Utils;
import com.bratavan.nodes.openai.v1.port.ConfigPortObjectSpec;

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
 * Node model of the "DeleteVectorStoreFile" node.
 */
class DeleteVectorStoreFileNodeModel extends NodeModel {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(DeleteVectorStoreFileNodeModel.class);
    /**
     * Filled by loadValidatedSettingsFrom and read by configure and execute; the node model keeps
     * no other state.
     */
    private final DeleteVectorStoreFileNodeSettings nodeSettings =
            new DeleteVectorStoreFileNodeSettings();

    /**
     * Constructor for the node model.
     */
    protected DeleteVectorStoreFileNodeModel(final PortType[] inPorts,
        final PortType[] outPorts) {
        super(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inObjects,
            final ExecutionContext exec) throws Exception {

        // Obtain configuration from input port
        final ConfigPortObjectSpec configPortObjectSpec;
        // The port count fixed in the constructor decides where the configuration comes from, and
        // also how many outputs execute and configure return.
        if (getNrInPorts() == 0) {
            configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
        } else {
            configPortObjectSpec = (ConfigPortObjectSpec) inObjects[0].getSpec();
        }
        

        final String serverUrl = configPortObjectSpec.getUrl();

        // create path and map variables
        String path = "/vector_stores/{vector_store_id}/files/{file_id}";
        
        
          // Ids are passed through Utils.encodeUrlPathComponent before substitution rather than
          // inserted raw. With vectorStoreId "vs_1" and fileId "file_2", the path becomes
          // "/vector_stores/vs_1/files/file_2".
          path = path.replace("{vector_store_id}",
          Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.vectorStoreId())));
        
        
          path = path.replace("{file_id}",
          Utils.encodeUrlPathComponent(String.valueOf(nodeSettings.fileId())));
        

        // The server URL and the path are joined as plain text, so the result is exactly serverUrl
        // followed by the path.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

        final HttpUrl url = urlBuilder.build();

        // create request body
        RequestBody requestBody = null;

          
        // create HTTP client
          
        final OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
          
        // Lets the configuration contribute its interceptors to the shared builder before the
        // logging interceptor is added.
        configPortObjectSpec.addInterceptors(clientBuilder);
          
        // Log requests and responses to node log (debug level), without credentials
        final HttpLoggingInterceptor loggingInterceptor =
                          new HttpLoggingInterceptor(logMessage -> LOGGER.debug(logMessage));
        // BODY level logs headers and full bodies at debug level, and redactHeader masks the
        // Authorization value in those lines.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.redactHeader("Authorization");
        // As a network interceptor, it sees the request as actually sent, including headers added
        // by earlier interceptors.
        clientBuilder.addNetworkInterceptor(loggingInterceptor);
          
        final OkHttpClient client = clientBuilder.build();

        final Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        //Send request
        exec.setProgress("Sending request");
        requestBuilder.method("DELETE", requestBody);
        requestBuilder.header("accept", getResponseType());

	      
        // Sends the configured beta value, for example "assistants=v2".
        requestBuilder.header("OpenAI-Beta", String.valueOf(nodeSettings.openAIBeta()));

        final Request request = requestBuilder.build();
        final Call call = client.newCall(request);
          
        //Receive response
        exec.setProgress("Receiving response");
        // Blocks until the server answers; cancellation is not checked while waiting.
        final Response response = call.execute();
          
        //Process response
        if(!response.isSuccessful()) {
          String message = "Encountered HTTP status " + response.code();
          final String bodyString = response.body().string();
          if(bodyString != null && !bodyString.isEmpty()) {
            message += ": " + bodyString;
          }
          throw new IOException(message);
        }
        // The mapper picked by resultFormat reads the response using the same content type as the
        // accept header.
        final BufferedDataTable responseTable =
        nodeSettings.getResponseMapper().getTable(exec, response, getResponseType());

        if (getNrInPorts() == 0) {
          return new PortObject[]{responseTable};
        } else {
          // The input configuration object is returned untouched as the second output.
          return new PortObject[]{responseTable, inObjects[0]};
        }

    }          

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {

        try {
            // Any validation failure is replaced by one generic message, so the user sees a
            // request to configure the node rather than the first missing field.
            nodeSettings.validateSettings();
        } catch (InvalidSettingsException e) {
            throw new InvalidSettingsException("Missing configuration – please configure the node.");
        }
         
        // The output spec comes from the same mapper and content type that execute later uses, so
        // the spec and the produced table agree.
        DataTableSpec responseSpec =
                nodeSettings.getResponseMapper()
                .getSpec(getResponseType());
        if (getNrInPorts() == 0) {
          return new PortObjectSpec[] { responseSpec };
        } else {
          return new PortObjectSpec[] { responseSpec,  inSpecs[0]};
        }
          
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
       
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir,
            final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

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
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {

      // configuration is checked in configure, so we don't need to check here
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Loads values without checking them, because validateSettings is empty; missing values
        // surface in configure.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
      
    }

    /**
     * Fixed content type, used for the accept header and for the mapper's spec and table.
     */
    private String getResponseType() {
      return "application/json";
      
      
    }
    

}
