/*
 * Registers the node that fetches a Scopus abstract by its ID, built from one static description
 * of its name, ports, settings class and keywords. The configuration port object goes in and is
 * passed back out unchanged for chaining, and the request result leaves as a table. Configure and
 * execute are both handed to the shared HTTP request model, which works from the parameters class
 * named here.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbyscopusid;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class AbstractByScopusIdNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords repeat
     * the operation id and the HTTP route, so searching for either finds the node.
     */
    private static final DefaultNode NODE = //
        DefaultNode.create() //
        .name("Abstract by Scopus Id") //
        .icon("../../node.png") //
        .shortDescription("Retrieve abstract by Scopus ID\n") //
        .fullDescription("Retrieve abstract by Scopus ID\n") //
        .sinceVersion(5, 12, 0) //
        .ports(ports -> ports //
        .addInputPort("Configuration Input",
            "Configuration data.",
            ConfigPortObject.TYPE)
        .addOutputTable("Result",
            "Result of the request depending on the selected <b>Result Format</b>.")
        .addOutputPort("Configuration Output",
            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE)) //
        .model(model -> model //
        .parametersClass(AbstractByScopusIdNodeParameters.class)
        .configure(HttpRequestNodeModel::configure)
        .execute(HttpRequestNodeModel::execute)
        ) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[] { //
        "abstractByScopusId" ,
        "GET /abstract/scopus_id/{scopus_id}"
    });

    /**
     * The public no-argument constructor only passes the shared description to the default
     * factory.
     */
    public AbstractByScopusIdNodeFactory() {
        super(NODE);
    }

}
