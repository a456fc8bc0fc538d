/*
 * Defines the "Cron Check" node by building one DefaultNode description and passing it to the
 * DefaultNodeFactory constructor. The node reads a configuration port, writes a result table and a
 * configuration output port, gets its settings from CronCheckNodeParameters, and hands configure
 * and execute to HttpRequestNodeModel.
 */
package com.bratavan.nodes.runner.operation.croncheck;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({"restriction", "unused"})
public final class CronCheckNodeFactory extends DefaultNodeFactory {

  // Built once in a static field, so every factory instance shares it; the keywords match the
  // operation id and the GET path.
  private static final DefaultNode NODE = DefaultNode.create()
    .name("Cron Check")
    .icon("../../node.png")
    .shortDescription("Checks a cron expression and returns information such as the next run.")
    .fullDescription("\n")
    .sinceVersion(5, 9, 0)
    .ports(ports -> ports
      .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
      .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
      .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
    .model(model -> model
      .parametersClass(CronCheckNodeParameters.class)
      .configure(HttpRequestNodeModel::configure)
      .execute(HttpRequestNodeModel::execute))
    .nodeType(NodeFactory.NodeType.Other)
    .keywords("CronCheck", "GET /schedule/cron-check");

  /**
   * Constructor.
   */
  public CronCheckNodeFactory() {
    // All node behaviour comes from NODE; the factory holds nothing else.
    super(NODE);
  }
}
