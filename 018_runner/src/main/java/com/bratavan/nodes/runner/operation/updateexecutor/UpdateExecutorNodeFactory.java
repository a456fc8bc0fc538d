/*
 * Defines a node that sends an update request for a single executor, and hands that fixed
 * definition to the generic default node factory. The node reads configuration from one input
 * port, writes a result table, and passes the configuration on to a second output so nodes can be
 * chained. Configuration and execution go to the shared request-model methods. Those methods are
 * paired with the parameters class named in the model block, which supplies the method, path, body
 * and response mapping for this operation.
 */
package com.bratavan.nodes.runner.operation.updateexecutor;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class UpdateExecutorNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance. Ports are added in the
     * order written, so the result table is the first output and the configuration passthrough is
     * the second. The keywords include the operation name and the HTTP verb with its path
     * template, so searching for either finds this node.
     */
    private static final DefaultNode NODE =
            DefaultNode.create().name("Update Executor") //
                    .icon("../../node.png").shortDescription("Update an executor.")
                    .fullDescription("\n").sinceVersion(5, 9, 0) //
                    .ports(ports ->
                            ports.addInputPort("Configuration Input", "Configuration data.",
                                            ConfigPortObject.TYPE)
                                    .addOutputTable("Result",
                                            "Result of the request depending on the selected <b>Result Format</b>.")
                                    .addOutputPort("Configuration Output",
                                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                            ConfigPortObject.TYPE)) //
                    .model(model ->
                            model.parametersClass(UpdateExecutorNodeParameters.class) //
                                    .configure(HttpRequestNodeModel::configure) //
                                    .execute(HttpRequestNodeModel::execute)) //
                    .nodeType(NodeFactory.NodeType.Other) //
                    .keywords("UpdateExecutor", "PUT /executor/{id}");

    /**
     * A public no-argument constructor lets the node framework create the factory itself.
     * Everything the node does comes from the shared NODE definition passed up here.
     */
    public UpdateExecutorNodeFactory() {
        super(NODE);
    }
}
