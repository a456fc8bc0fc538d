/*
 * Declares a node that sends a GET request to the client geofences endpoint, built once as a
 * static description and handed to the default factory. The description ties the parameters class,
 * whose values shape the request, to the shared HttpRequestNodeModel configure and execute steps.
 * It declares one configuration input, a result table output and a configuration output that
 * passes the input through unchanged so nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getclientgeofences;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetClientGeofencesNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. Ports are added in the
   * order configuration input, result table, then configuration output. The parameters class
   * supplies the dialog fields and the request details that the shared configure and execute
   * methods consume.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Get Client Geofences")
      .icon("../../node.png")
      .shortDescription("Get Client Geofences")
      .fullDescription("""
          \t\t\t<p>Get all geofences in an account.</p>
          <p>Returns a paginated list of all geofences for the specified company.
          This is the GA API endpoint designed for mobile SDK consumption.
          No authentication required.</p>
          <p>Returns a maximum of 100 results per page (default 20).</p>
          <p>This API supports filtering via header instead of query param. Provide
          <tt>X-Klaviyo-API-Filters</tt> header to filter geofences. We don't use regular
          query param filters here because lat and long are sensitive information.</p>
          <p>Supported filters:</p>
          <ul>
          <li><tt>lat</tt> (equals) - Latitude coordinate for distance-based sorting</li>
          <li><tt>lng</tt> (equals) - Longitude coordinate for distance-based sorting</li>
          </ul>
          <p>When both lat and lng are provided, geofences are returned sorted by
          distance from the specified coordinates (closest first).</p>
          <p>Example filter header:
          <tt>X-Klaviyo-API-Filters: and(equals(lat,40.7128),equals(lng,-74.0060))</tt><br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
          <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_client_geofences.json">OpenAPI Spec</a></p>
          """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
          .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
          .addOutputPort("Configuration Output",
              "Configuration data (this is the same as the input port; it is provided as passthrough for "
                  + "sequentially chaining nodes to declutter your workflow connections).",
              ConfigPortObject.TYPE))
      .model(model -> model.parametersClass(GetClientGeofencesNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute)
      )
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("get_client_geofences", "GET /client/geofences")
      ;

  public GetClientGeofencesNodeFactory() {
    // Passes the shared static description to the superclass; the factory keeps no per-instance
    // state of its own.
    super(NODE);
  }

}
