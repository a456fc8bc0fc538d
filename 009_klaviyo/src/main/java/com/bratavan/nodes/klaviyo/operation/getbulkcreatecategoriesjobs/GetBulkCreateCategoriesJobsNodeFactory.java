/*
 * Defines a node that sends a GET request for catalog category bulk create jobs. A single static
 * DefaultNode definition names and describes the node and declares its ports: one configuration
 * input, plus a result table and a configuration pass-through as outputs. It hands configure and
 * execute to the shared HttpRequestNodeModel, with GetBulkCreateCategoriesJobsNodeParameters as
 * the settings class.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkCreateCategoriesJobsNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. Port order fixes the
   * indices: input 0 is the configuration, output 0 the result table, and output 1 the
   * configuration pass-through.
   */
  private static final DefaultNode NODE = DefaultNode.create()
    .name("Get Bulk Create Categories Jobs")
    .icon("../../node.png")
    .shortDescription("Get Bulk Create Categories Jobs")
    .fullDescription("""
        \t\t\t<p>Get all catalog category bulk create jobs.</p>
        <p>Returns a maximum of 100 jobs per request.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>350/s</tt><br/>Steady: <tt>3500/m</tt></p>
        <p><b>Scopes:</b>
        <tt>catalogs:read</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_create_categories_jobs.json">OpenAPI Spec</a></p>
        """)
    .sinceVersion(5, 9, 0)
    .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
    )
    .model(model -> model
        .parametersClass(GetBulkCreateCategoriesJobsNodeParameters.class)
        .configure(HttpRequestNodeModel::configure)
        .execute(HttpRequestNodeModel::execute)
    )
    .nodeType(NodeFactory.NodeType.Other)
    .keywords("get_bulk_create_categories_jobs", "GET /api/catalog-category-bulk-create-jobs");

  /**
   * Takes no arguments and passes the one static definition to DefaultNodeFactory, so each
   * instance describes the same node.
   */
  public GetBulkCreateCategoriesJobsNodeFactory() {
    super(NODE);
  }
}
