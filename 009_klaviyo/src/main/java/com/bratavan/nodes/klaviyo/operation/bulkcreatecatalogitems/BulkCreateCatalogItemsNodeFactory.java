/*
 * Declares the node that sends a POST request to /api/catalog-item-bulk-create-jobs. The node
 * definition is built once in a static field and handed to the superclass by every factory
 * instance. Dialog settings come from BulkCreateCatalogItemsNodeParameters, while configure and
 * execute both go through the shared HttpRequestNodeModel. The node takes a configuration port and
 * outputs a result table, plus the configuration again so nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.bulkcreatecatalogitems;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class BulkCreateCatalogItemsNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads, so all factory instances share one immutable node
   * description.
   */
  private static final DefaultNode NODE = DefaultNode.create()
      .name("Bulk Create Catalog Items")
      .icon("../../node.png")
      .shortDescription("Bulk Create Catalog Items")
      .fullDescription("""
              \t\t\t<p>Create a catalog item bulk create job to create a batch of catalog items.</p>
              <p>Accepts up to 100 catalog items per request. The maximum allowed payload size is 5MB.
              The maximum number of jobs in progress at one time is 500.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
              <p><b>Scopes:</b>
              <tt>catalogs:write</tt></p>
              <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_create_catalog_items.json">OpenAPI Spec</a></p>
              """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> {
        // Ports are added in this order, so the result table is the first output and the
        // configuration passthrough is the second.
        ports
            .addInputPort("Configuration Input",
                "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE);
      })
      .model(model -> model
          .parametersClass(BulkCreateCatalogItemsNodeParameters.class)
          .configure(HttpRequestNodeModel::configure)
          .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("bulk_create_catalog_items", "POST /api/catalog-item-bulk-create-jobs");

  /**
   * The factory holds no state of its own; all behaviour comes from NODE.
   */
  public BulkCreateCatalogItemsNodeFactory() {
    super(NODE);
  }

}
