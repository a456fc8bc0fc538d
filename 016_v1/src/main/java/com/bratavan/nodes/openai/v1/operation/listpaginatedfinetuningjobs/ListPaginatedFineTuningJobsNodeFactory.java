/*
 * Declares the node that lists fine-tuning jobs by wiring a shared node description to the generic
 * HTTP request model. The settings class supplies the request details. Configure is delegated to
 * HttpRequestNodeModel, and execute is built from the GET method and the fixed path
 * /fine_tuning/jobs. The configuration input is passed through to a second output next to the
 * result table.
 */
package com.bratavan.nodes.openai.v1.operation.listpaginatedfinetuningjobs;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the {@code GET /fine_tuning/jobs} operation. The request settings are defined
 * in {@link ListPaginatedFineTuningJobsNodeParameters}.
 */
public class ListPaginatedFineTuningJobsNodeFactory extends DefaultNodeFactory {

  /**
   * Built once when the class loads and shared by every factory instance. Ports are declared in
   * this order: configuration input, result table, configuration pass-through output.
   */
  private static final DefaultNode NODE =
      DefaultNode.create()
          .name("List Paginated Fine Tuning Jobs")
          .icon("../../node.png")
          .shortDescription("List fine-tuning jobs")
          .fullDescription("List your organization's fine-tuning jobs\n")
          .ports(
              ports ->
                  ports
                      .addInputPort("Configuration Input", "Configuration data.",
                          ConfigPortObject.TYPE)
                      .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                      .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                          ConfigPortObject.TYPE)
          )
          .model(model -> model
              .parametersClass(ListPaginatedFineTuningJobsNodeParameters.class)
              .configure(HttpRequestNodeModel::configure)
              .execute(HttpRequestNodeModel.buildExecute("GET", "/fine_tuning/jobs"))
          )
          .nodeType(NodeFactory.NodeType.Other)
          .keywords("listPaginatedFineTuningJobs", "GET /fine_tuning/jobs");

  /**
   * Hands the static description to DefaultNodeFactory, so every instance exposes the same node.
   */
  public ListPaginatedFineTuningJobsNodeFactory() {
    super(NODE);
  }
}
