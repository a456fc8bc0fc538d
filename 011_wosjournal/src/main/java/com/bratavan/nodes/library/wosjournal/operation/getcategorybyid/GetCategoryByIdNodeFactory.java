/*
 * Declares a workflow node that sends one GET request for a single category by building a
 * DefaultNode description once and passing it to the base factory. Its settings come from
 * GetCategoryByIdNodeParameters. Both configure and execute are delegated to the shared
 * HttpRequestNodeModel, so the request is built from those settings rather than here.
 */
package com.bratavan.nodes.library.wosjournal.operation.getcategorybyid;

import com.bratavan.nodes.library.wosjournal.HttpRequestNodeModel;
import com.bratavan.nodes.library.wosjournal.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCategoryByIdNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The output
     * configuration port passes on the same configuration it receives, so nodes can be chained.
     * The keywords pair the operation id with its HTTP route so either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode //
        .create()
        .name("Get Category by Id") //
        .icon("../../node.png") //
        .shortDescription("Get a category\n") //
        .fullDescription("\t\t\t<p>The category profile provides a comprehensive overview, beginning in 2003, for each of more than 230 different subject categories in the JCR.</p>\n<p>Information contain the name, description and links to each JCR Category Year Report (starting from 2003)</p>\n") //
        .sinceVersion(5, 12, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)) //
        .model(model -> model. //
            parametersClass(GetCategoryByIdNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("getCategoryById", "GET /categories/{id}");

    public GetCategoryByIdNodeFactory() {
        super(NODE);
    }

}
