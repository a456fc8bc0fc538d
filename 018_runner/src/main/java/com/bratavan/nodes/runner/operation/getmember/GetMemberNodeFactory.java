/*
 * Declares the "Get Member" node. A static definition fixes its name, ports and search keywords,
 * and delegates configure and execute to the shared HttpRequestNodeModel handlers, driven by
 * GetMemberNodeParameters.
 */
package com.bratavan.nodes.runner.operation.getmember;

import com.bratavan.nodes.runner.HttpRequestNodeModel;
import com.bratavan.nodes.runner.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Member" request node.
 */
public final class GetMemberNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by all instances. Apart from the name, descriptions, parameters class
     * and keywords, it matches the Get Me definition: one configuration input, then a result table
     * and a configuration output of the same type as the input.
     */
    private static final DefaultNode NODE =
      DefaultNode.create()
                 .name("Get Member")
                 .icon("../../node.png")
                 .shortDescription("Get a project member.")
                 .fullDescription("\n")
                 .sinceVersion(5, 9, 0)
                  .ports(p -> p
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
                  )
                 .model(m -> m
                    .parametersClass(GetMemberNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
                 )
                 .nodeType(NodeFactory.NodeType.Other)
                 .keywords("GetMember", "GET /member/{id}");

    public GetMemberNodeFactory() {
        super(NODE);
    }
}
