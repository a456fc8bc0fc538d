/*
 * Calls the API endpoint that lists the coupon codes of one coupon, as a KNIME node that makes one
 * HTTP GET and returns the mapped response as a table. execute builds the URL from the server URL
 * of the connection settings, the coupon id and any optional query parameters that are enabled. It
 * then sends the request through an OkHttp client and hands the response to the mapper chosen in
 * the settings. configure produces the matching output specs without any network call. Both
 * methods use the same port layout, so a change to one must be mirrored in the other.
 */
package com.bratavan.nodes.klaviyo.operation.getcouponcodesforcoupon;

import com.bratavan.nodes.klaviyo.Utils;
import com.bratavan.nodes.klaviyo.port.ConfigPortObjectSpec;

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
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.impl.WebUINodeConfiguration;
import org.knime.core.webui.node.impl.WebUINodeModel;

class GetCouponCodesForCouponNodeModel
    extends WebUINodeModel<GetCouponCodesForCouponNodeSettings> {

  private static final NodeLogger LOGGER = NodeLogger.getLogger(GetCouponCodesForCouponNodeModel.class);

  /**
   * Builds the node from a web UI configuration and binds the settings class used by execute and
   * configure.
   */
  protected GetCouponCodesForCouponNodeModel(final WebUINodeConfiguration configuration) {
    super(configuration, GetCouponCodesForCouponNodeSettings.class);
  }

  /**
   * Builds the node with explicit port types; whether the node has an input port decides the
   * output layout below.
   */
  protected GetCouponCodesForCouponNodeModel(final PortType[] inPorts, final PortType[] outPorts) {
    super(inPorts, outPorts, GetCouponCodesForCouponNodeSettings.class);
  }

  @Override
  protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec, final GetCouponCodesForCouponNodeSettings modelSettings)
      throws Exception {
    ConfigPortObjectSpec configPortObjectSpec;
    // Without an input port the default connection settings are used; otherwise the first input's
    // spec must be a ConfigPortObjectSpec, or the cast fails.
    if (getNrInPorts() == 0) {
        configPortObjectSpec = ConfigPortObjectSpec.DEFAULT;
    } else {
        configPortObjectSpec = (ConfigPortObjectSpec)inObjects[0].getSpec();
    }

    var serverUrl = configPortObjectSpec.getUrl();
    var path = "/api/coupons/{id}/coupon-codes";
    // The id is encoded before it replaces the placeholder; an id of "abc" gives
    // "/api/coupons/abc/coupon-codes".
    path = path.replace("{id}", Utils.encodeUrlPathComponent(String.valueOf(modelSettings.id)));

    var urlBuilder = HttpUrl.parse(serverUrl + path).newBuilder();

    // Each selected field adds its own parameter with the same name, so choosing "unique_code" and
    // "status" sends fields[coupon-code] twice, once per value.
    if (modelSettings.fieldsCouponCodeEnabled) {
        Arrays.stream(modelSettings.fieldsCouponCode).forEach(value -> urlBuilder.addQueryParameter("fields[coupon-code]", value.text));
    }

    // Filter and cursor are only sent when their switches are on, and each is passed as one
    // verbatim value.
    if (modelSettings.filterEnabled) {
        urlBuilder.addQueryParameter("filter", String.valueOf(modelSettings.filter));
    }

    if (modelSettings.pageCursorEnabled) {
        urlBuilder.addQueryParameter("page[cursor]", String.valueOf(modelSettings.pageCursor));
    }

    var url = urlBuilder.build();

    // OkHttp rejects a body on GET, so the body stays null when it is passed to method() below.
    RequestBody requestBody = null;
    var clientBuilder = new OkHttpClient().newBuilder();
    configPortObjectSpec.addInterceptors(clientBuilder);
    var loggingInterceptor = new HttpLoggingInterceptor(message -> LOGGER.debug(message));
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    // keep credentials out of the debug log
    loggingInterceptor.redactHeader("Authorization");
    clientBuilder.addNetworkInterceptor(loggingInterceptor);
    var client = clientBuilder.build();
    var requestBuilder = new Request.Builder();
    requestBuilder.url(url);

    exec.setProgress("Sending request");
    requestBuilder.method("GET", requestBody);
    // The accept header and the mapper both use getResponseType(), which keeps the requested
    // format in step with the parsing.
    requestBuilder.header("accept", modelSettings.getResponseType());
    requestBuilder.header("revision", String.valueOf(modelSettings.revision));

    var request = requestBuilder.build();
    var call = client.newCall(request);

    exec.setProgress("Receiving response");
    final var response = call.execute();
    // A non-2xx status stops the node; for example, a 404 with body "x" raises IOException
    // "Encountered HTTP status 404: x", and an empty body leaves out the colon part.
    if (!response.isSuccessful()) {
      String message = "Encountered HTTP status " + response.code();
      final var errorBody = response.body().string();
      if (errorBody != null && !errorBody.isEmpty()) {
        message = message + ": " + errorBody;
      }
      throw new IOException(message);
    }



    final var responseTable = modelSettings
        .getResponseMapper()
        .getTable(exec, response, modelSettings.getResponseType());
    // With an input port, the connection object is passed through unchanged as a second output, so
    // later nodes can reuse it.
    if (getNrInPorts() == 0) {
        return new PortObject[] { responseTable };
    } else {
        return new PortObject[] { responseTable, inObjects[0] };
    }
  }

  @Override
  protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs, final GetCouponCodesForCouponNodeSettings modelSettings)
      throws InvalidSettingsException {
    modelSettings.validateSettings();
    final var responseSpec = modelSettings
      .getResponseMapper()
      .getSpec(modelSettings.getResponseType());
    // This must return the same number and order of ports as execute, with the response spec
    // first.
    if (getNrInPorts() == 0) {
        return new PortObjectSpec[] {responseSpec};
    } else {
        return new PortObjectSpec[] {responseSpec, inSpecs[0]};
    }
  }
}
