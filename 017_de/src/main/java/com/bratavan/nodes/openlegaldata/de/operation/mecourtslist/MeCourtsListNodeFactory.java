/*
 * Defines the node that lists the authenticated user's courts via GET /api/me/courts/. One static
 * definition wires a configuration input to a result table and a passthrough configuration output.
 * Configure and execute are handed to the shared HttpRequestNodeModel handlers, and the parameters
 * class supplies the actual request.
 */
package com.bratavan.nodes.openlegaldata.de.operation.mecourtslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Me Courts List" node (GET /api/me/courts/).
 */
public final class MeCourtsListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The configure and
     * execute steps are shared method references, so this node differs from its siblings only in
     * metadata, ports and its parameters class.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Me Courts List")  //
            .icon("../../node.png") //
            .shortDescription("Your courts.") //
            .fullDescription("Lists courts created by the authenticated API token.\n") //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model //
                    .parametersClass(MeCourtsListNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("api_me_courts_list",
                    "GET /api/me/courts/");

    /**
     * The base class receives the prebuilt definition, so creating a factory builds nothing new.
     */
    public MeCourtsListNodeFactory() {
        super(NODE);
    }

}
