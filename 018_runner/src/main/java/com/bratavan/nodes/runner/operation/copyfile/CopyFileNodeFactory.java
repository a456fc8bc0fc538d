/*
 * Declares the KNIME node that copies an existing file. A single static DefaultNode holds its
 * name, icon, three ports and parameters class, and the constructor hands that shared description
 * to DefaultNodeFactory. Configure and execute both go to the static methods of
 * HttpRequestNodeModel, which work from a CopyFileNodeParameters instance.
 */
package com.bratavan.nodes.runner.operation.copyfile;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CopyFileNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
            .name("Copy File")
            .icon("../../node.png")
            .shortDescription("Copy an existing file.")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> {
                // Port order is configuration in, the result table, then configuration out, which
                // is described as a passthrough of the input for chaining nodes.
                ports.addInputPort("Configuration Input",
                                "Configuration data.",
                                ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                                "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                ConfigPortObject.TYPE);
            }).model(model -> {
                // Binding the parameters class here decides which request the generic configure
                // and execute methods send.
                model.parametersClass(CopyFileNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute);
            }).nodeType(NodeFactory.NodeType.Other)
            .keywords("CopyFile", "POST /file/copy");

    public CopyFileNodeFactory() {
        super(NODE);
    }
}
