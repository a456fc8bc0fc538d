/*
 * Defines a workflow node that takes a configuration port, sends a GET request to the cases search
 * endpoint for one id, and outputs a result table plus the unchanged configuration. The shared
 * HttpRequestNodeModel handlers do the configure and execute work, using the settings held in
 * CasesSearchReadNodeParameters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casessearchread;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CasesSearchReadNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The node's ports
     * follow the order given here: the configuration input first, then the result table, then the
     * configuration output.
     */
    @SuppressWarnings("restriction")
    private static final DefaultNode NODE = DefaultNode
            .create()
            .name("Cases Search Read")
            .icon("../../node.png")
            .shortDescription("")
            .fullDescription("Search view (list only)\n")
            .sinceVersion(5, 7, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.",
                                    ConfigPortObject.TYPE)
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(CasesSearchReadNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
            )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("cases_search_read", "GET /cases/search/{id}/");

    /**
     * Hands the single prebuilt NODE description to the base factory, and adds no state of its
     * own.
     */
    public CasesSearchReadNodeFactory() {
        super(NODE);
    }
}
